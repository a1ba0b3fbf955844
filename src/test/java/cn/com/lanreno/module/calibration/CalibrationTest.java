/*
 * Draws a black disc 200 pixels across on a 400 x 300 white bitmap and uses the Calibration dialog
 * to calibrate the 10 X objective from it. It then checks the 10 X result, the 40 X objective and
 * the plain calibration. After the program starts, every calibration is cloned into saved, and the
 * @AfterEach method copies those values back onto the live objects so later tests see them
 * unchanged. Each dialog is answered by a thread started before the click that opens it, and each
 * thread is joined before the next step.
 */
package cn.com.lanreno.module.calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HCalibration;
import foreign.ForeignObject;

/** Job 25: Modules > Calibration on an image of a black disc, and the objectives that follow. */
public class CalibrationTest {

	/**
	 * Clones of the program's calibrations, in list order. restoreCalibrations pairs them with the
	 * live list by index, so the list must keep its order during the test.
	 */
	private final List<HCalibration> saved = new ArrayList<>();

	/**
	 * Writes the saved values onto the objects the program's list already holds rather than
	 * replacing them. If the test fails before the snapshot is taken, saved is empty and nothing
	 * is restored.
	 */
	@AfterEach
	public void restoreCalibrations() {
		List<HCalibration> list = HApplication.getInstance().getCalibration();
		for (int i = 0; i < saved.size(); i++) {
			HCalibration c = list.get(i), s = saved.get(i);
			c.setImageLengthX(s.getImageLengthX());
			c.setImageLengthY(s.getImageLengthY());
			c.setActualLengthX(s.getActualLengthX());
			c.setActualLengthY(s.getActualLengthY());
			c.setLengthUnit(s.getLengthUnit());
			c.setCalibrated(s.isCalibrated());
		}
	}

	@Test
	public void discOfKnownDiameterCalibratesTheObjectiveAndTheOthersFollow() throws Exception {
		// A black disc 200 pixels across on a white image; its diameter is 1000 um at 10 X.
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 300);
		g.setColor(Color.BLACK);
		// fillOval inside the 200 x 200 box at (100, 50) gives a disc 200 pixels wide centred at
		// (200, 150), clear of every edge.
		g.fillOval(100, 50, 200, 200);
		g.dispose();
		File file = new File("target/calibration-disc.bmp").getAbsoluteFile();
		// ImageIO.write returns false when it has no writer for the format, so a missing BMP
		// writer fails here and not inside the dialog.
		assertTrue(ImageIO.write(image, "bmp", file));

		ProgramFixture.start();
		for (HCalibration c : HApplication.getInstance().getCalibration()) {
			// Snapshot taken after start and before the test changes anything.
			saved.add((HCalibration) c.clone());
		}
		HCalibration x10 = lens(10), x40 = lens(40);
		// With 40 X marked uncalibrated at the start, the values checked at the end reflect what
		// the 10 X calibration gave it.
		x40.setCalibrated(false);

		ProgramFixture.click(ProgramFixture.menuItem("Modules", "Calibration"));
		JFrame dialog = frame("Calibrate the microscope");
		// Each combo box is found by the item it offers, and the selections are made on the event
		// thread.
		ProgramFixture.onEdt(() -> {
			combo(dialog, x10).setSelectedItem(x10);
			combo(dialog, "1000").setSelectedItem("1000");
			combo(dialog, "um").setSelectedItem("um");
		});
		// A .mjb that holds an object of another program is not read (an error is shown); then the disc is loaded.
		for (File f : new File[] {ForeignObject.mjb(new File("target/foreign.mjb").getAbsoluteFile()), file}) {
			// Registered before Load is clicked so it is waiting when the chooser opens. For the
			// foreign file it also queues an OK for the error dialog that follows the approval.
			Thread chooser = ProgramFixture.onNextDialog(d -> {
				JFileChooser fc = ProgramFixture.find(d, JFileChooser.class, c -> true);
				fc.setSelectedFile(f);
				fc.approveSelection();
				if (f != file) {
					ProgramFixture.answerNextDialog("OK");
				}
			});
			ProgramFixture.click(button(dialog, "Load"));
			chooser.join();
		}
		// ForeignObject.read staying 0 shows that the foreign file's object was never read.
		assertEquals(0, ForeignObject.read);
		// A one-element array lets the dialog thread's lambda hand the message back.
		String[] message = new String[1];
		Thread info = ProgramFixture.onNextDialog(d -> {
			message[0] = String.valueOf(ProgramFixture.find(d, JOptionPane.class, p -> true).getMessage());
			ProgramFixture.find(d, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		ProgramFixture.click(button(dialog, "Calibration"));
		info.join();
		ProgramFixture.click(button(dialog, "Close"));

		// The disc is found within a few pixels of its 200, so about 5 um/pixel.
		assertTrue(x10.isCalibrated());
		assertEquals(1000, x10.getActualLengthX(), 1e-9);
		// The disc is 200 pixels across, so 195..205 are accepted. That keeps 1000 / width within
		// 4.88..5.13, inside the 0.15 tolerance on 5.0 below.
		assertEquals(200, x10.getImageLengthX(), 5);
		assertEquals(5.0, x10.getProportionX(), 0.15);
		assertEquals(x10.getProportionX(), x10.getProportionY(), 1e-9);
		assertNotNull(message[0]);
		assertTrue(message[0].startsWith("'10 X Objectives' Calibration completed."), message[0]);
		// %f prints six decimals, for example 5.000000, so the message must print the proportion
		// in that format.
		assertTrue(message[0].contains(String.format("X(horizontal) %f(um/pixel)", x10.getProportionX())), message[0]);

		// 40 X follows at a quarter of 10 X's um/pixel.
		assertEquals("um", x40.getLengthUnit());
		// For example, 5.0 um/pixel at 10 X gives 5.0 * 10 / 40 = 1.25 at 40 X.
		assertEquals(x10.getProportionX() * 10 / 40, x40.getProportionX(), 1e-9);
		assertEquals(x10.getProportionY() * 10 / 40, x40.getProportionY(), 1e-9);
		// The plain calibration names no objective and is left as it was.
		HCalibration plain = HApplication.getInstance().getCalibration().get(0);
		// Index 0 is the entry with lens multiple 0, which is not an objective.
		assertEquals(0, plain.getLensMultiple());
		assertEquals(saved.get(0).getProportionX(), plain.getProportionX(), 1e-9);
		assertEquals(saved.get(0).getLengthUnit(), plain.getLengthUnit());
	}

	/**
	 * Returns the first calibration with that lens multiple, or fails the test if none has it.
	 */
	private static HCalibration lens(int multiple) {
		for (HCalibration c : HApplication.getInstance().getCalibration()) {
			if (c.getLensMultiple() == multiple) {
				return c;
			}
		}
		throw new AssertionError("no " + multiple + " X objective");
	}

	/**
	 * Only showing Frames whose title matches exactly are considered, and the match is cast to
	 * JFrame.
	 */
	private static JFrame frame(String title) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof Frame && title.equals(((Frame) w).getTitle())) {
				return (JFrame) w;
			}
		}
		throw new AssertionError("no window " + title);
	}

	/** The combo box that offers that item. */
	private static JComboBox<?> combo(JFrame frame, Object item) {
		return ProgramFixture.find(frame, JComboBox.class, c -> {
			for (int i = 0; i < c.getItemCount(); i++) {
				// item.equals decides the match, so a String such as "1000" only matches an item
				// that is a String.
				if (item.equals(c.getItemAt(i))) {
					return true;
				}
			}
			return false;
		});
	}

	private static AbstractButton button(JFrame frame, String text) {
		return ProgramFixture.find(frame, AbstractButton.class, b -> text.equals(b.getText()));
	}
}
