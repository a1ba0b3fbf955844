/*
 * Static helpers for the Swing program: dialogs owned by the application's main window and titled
 * with its title, clamping, blocking image loads, centring a window and fitting a size into a box.
 * Format splits a printf pattern around its first conversion and picks the argument type from the
 * conversion letter. Its atof reads a leading number, which TableSortDecorator uses to order cells
 * whose text starts with one. TableSortDecorator keeps a sorted map from view rows to the wrapped
 * model's rows and rebuilds it on every change.
 */
package cn.com.lanreno.framework;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Static helpers shared by the framework and the modules.
 */
public class HUtilities
{
	/**
	 * MediaTracker needs a Component only to observe loading; this never-shown anonymous one is
	 * shared by every waitForImage call.
	 */
	private static final Component TRACKER_COMPONENT = new Component() {
		private static final long serialVersionUID = 1L;
	};

	private HUtilities()
	{
	}

	public static void showError(String msg)
	{
		JOptionPane.showMessageDialog(HApplication.getInstance().getMainWindow(), msg,
			HApplication.getInstance().getTitle(), JOptionPane.ERROR_MESSAGE);
	}

	public static void showInformation(String msg)
	{
		JOptionPane.showMessageDialog(HApplication.getInstance().getMainWindow(), msg,
			HApplication.getInstance().getTitle(), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * @return JOptionPane.YES_OPTION for Yes, JOptionPane.NO_OPTION otherwise.
	 */
	public static int showConfirmYN(String msg)
	{
		int ret = JOptionPane.showConfirmDialog(HApplication.getInstance().getMainWindow(), msg,
			HApplication.getInstance().getTitle(), JOptionPane.YES_NO_OPTION);
		// Closing the box gives CLOSED_OPTION, which is reported as NO_OPTION, so callers test for
		// two values only.
		return ret == JOptionPane.YES_OPTION ? ret : JOptionPane.NO_OPTION;
	}

	/**
	 * Closing the box counts as Cancel.
	 */
	public static int showConfirmYNC(String msg)
	{
		int ret = JOptionPane.showConfirmDialog(HApplication.getInstance().getMainWindow(), msg,
			HApplication.getInstance().getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
		return ret == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : ret;
	}

	public static int clamp(int value, int min, int max)
	{
		// If min exceeds max the result is min, since the outer max runs last; clamp(300, 0, 255)
		// gives 255.
		return Math.max(min, Math.min(max, value));
	}

	public static double clamp(double value, double min, double max)
	{
		return Math.max(min, Math.min(max, value));
	}

	public static int sign(int value)
	{
		return Integer.signum(value);
	}

	/**
	 * Blocks until the image is fully loaded.
	 */
	public static void waitForImage(Image image)
	{
		MediaTracker tracker = new MediaTracker(TRACKER_COMPONENT);
		tracker.addImage(image, 0);
		try {
			// Returns once every image under ID 0 has loaded, aborted or failed.
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Blocks until the image is fully loaded and returns it.
	 */
	public static Image waitForImage2(Image image)
	{
		waitForImage(image);
		return image;
	}

	/**
	 * The text after the last '.' of the file's name, in lower case, or null when there is none.
	 */
	public static String getFileExtension(String path)
	{
		// Only the last path part counts: for "a.b/c" the result is null.
		String name = new File(path).getName();
		int i = name.lastIndexOf('.');
		if (i < 0 || i == name.length() - 1) {
			return null;
		}
		return name.substring(i + 1).toLowerCase();
	}

	public static void locateWindowAtCenter(Window window)
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = window.getSize();
		// Splits the spare space evenly: a 1920x1080 screen and an 800x600 window give (560, 240);
		// a window bigger than the screen is pinned at 0.
		window.setLocation(Math.max(0, (screen.width - size.width) / 2),
			Math.max(0, (screen.height - size.height) / 2));
	}

	/**
	 * The largest size with the image's aspect that fits the box, never below 1x1.
	 */
	public static Dimension getConstraintImageSize(Dimension image, Dimension box)
	{
		// The smaller ratio keeps both sides inside: 400x300 in a 200x200 box gives min(0.5,
		// 0.667) = 0.5, so 200x150; a larger box scales up.
		double scale = Math.min((double) box.width / Math.max(1, image.width),
			(double) box.height / Math.max(1, image.height));
		// Rounding can reach 0 for a thin image: 1000x1 into 100x100 gives scale 0.1 and height 0,
		// which is raised to 1.
		return new Dimension(Math.max(1, (int) Math.round(image.width * scale)),
			Math.max(1, (int) Math.round(image.height * scale)));
	}

	/**
	 * An opaque off-screen image that can be drawn on.
	 */
	public static Image createMemoryImage(int width, int height)
	{
		return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
	}

	/**
	 * Formats the first printf conversion of a pattern; the text around it is kept as it is, so a
	 * later '%' is left for the next Format.
	 */
	public static class Format
	{
		private static final Pattern CONVERSION = Pattern.compile("%[-#+ 0,(]*\\d*(\\.\\d+)?([a-zA-Z])");
		/**
		 * "12.5 mm" reads 12.5, ".5" reads 0.5, "1e3x" reads 1000, and "1e" reads 1 because an
		 * exponent needs digits.
		 */
		private static final Pattern NUMBER = Pattern.compile("^[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

		private String prefix;
		/**
		 * Null when the pattern has no conversion; the format methods then ignore the value.
		 */
		private String conversion;
		private String suffix;

		public Format(String pattern)
		{
			Matcher m = CONVERSION.matcher(pattern);
			if (m.find()) {
				// "Area: %.2f mm%s" gives prefix "Area: ", conversion "%.2f" and suffix " mm%s",
				// which is output as it stands.
				prefix = pattern.substring(0, m.start());
				conversion = m.group();
				suffix = pattern.substring(m.end());
			} else {
				prefix = pattern;
				suffix = "";
			}
		}

		public String format(int value)
		{
			return format((double) value, (long) value);
		}

		public String format(double value)
		{
			return format(value, (long) value);
		}

		public String format(String value)
		{
			if (conversion == null) {
				return prefix + suffix;
			}
			char c = conversion.charAt(conversion.length() - 1);
			// Any other conversion becomes plain "%s", so "%5d" with a String raises no
			// IllegalFormatConversionException but loses its width.
			return prefix + String.format(c == 's' || c == 'S' ? conversion : "%s", value) + suffix;
		}

		private String format(double real, long whole)
		{
			if (conversion == null) {
				return prefix + suffix;
			}
			switch (Character.toLowerCase(conversion.charAt(conversion.length() - 1))) {
			case 'f':
			case 'e':
			case 'g':
			case 'a':
				return prefix + String.format(conversion, real) + suffix;
			case 'd':
			case 'x':
			case 'o':
				return prefix + String.format(conversion, whole) + suffix;
			default:
				// Other letters get the long when the value is whole: "%s" prints 3.0 as "3" and
				// 2.5 as "2.5".
				return prefix + String.format(conversion, real == whole ? (Object) whole : (Object) real) + suffix;
			}
		}

		/**
		 * The number at the start of the text, as C's atof reads it; 0 when there is none.
		 */
		public static double atof(String s)
		{
			if (s == null) {
				return 0;
			}
			// Trimming skips leading blanks; the pattern is anchored, so "x1" gives 0.
			Matcher m = NUMBER.matcher(s.trim());
			return m.find() ? Double.parseDouble(m.group()) : 0;
		}
	}

	/**
	 * A file filter for choosers and file dialogs; folders always pass.
	 */
	public static class ExampleFileFilter extends javax.swing.filechooser.FileFilter implements FilenameFilter
	{
		private String[] extensions;
		private String description;

		public ExampleFileFilter(String extension, String description)
		{
			this(new String[] { extension }, description);
		}

		public ExampleFileFilter(String[] extensions, String description)
		{
			this.extensions = extensions;
			this.description = description;
		}

		public boolean accept(File f)
		{
			if (f.isDirectory()) {
				return true;
			}
			String ext = getFileExtension(f.getName());
			for (String e : extensions) {
				if (e.equalsIgnoreCase(ext)) {
					return true;
				}
			}
			return false;
		}

		public boolean accept(File dir, String name)
		{
			return accept(new File(dir, name));
		}

		public String getDescription()
		{
			return description;
		}
	}

	/**
	 * Shows the wrapped model's rows sorted by a clicked column, and follows the changes of the
	 * wrapped model.
	 */
	public static class TableSortDecorator extends AbstractTableModel implements TableModelListener
	{
		private static final long serialVersionUID = 1L;

		private TableModel model;
		/**
		 * indexes[viewRow] is the model row shown there; sortColumn -1 keeps model order.
		 */
		private Integer[] indexes = new Integer[0];
		private int sortColumn = -1;

		public TableSortDecorator(TableModel model)
		{
			this.model = model;
			model.addTableModelListener(this);
			reallocateIndexes();
		}

		public void tableChanged(TableModelEvent e)
		{
			// Any change, even to one cell, rebuilds and re-sorts the whole map before listeners
			// hear of it, so no stale or out-of-range model row is read.
			reallocateIndexes();
			// HEADER_ROW means the columns may have changed; other events become a full data
			// change, since sorted rows can move anywhere.
			if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
				fireTableStructureChanged();
			} else {
				fireTableDataChanged();
			}
		}

		public void addMouseListener(final JTable table)
		{
			table.getTableHeader().addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e)
				{
					int column = table.columnAtPoint(e.getPoint());
					if (column >= 0) {
						sort(table.convertColumnIndexToModel(column));
					}
				}
			});
		}

		public void sort(int column)
		{
			sortColumn = column;
			reallocateIndexes();
			fireTableDataChanged();
		}

		private void reallocateIndexes()
		{
			// Arrays.sort on objects is stable, so equal cells keep model order; column values [3,
			// 1, 2] give indexes [1, 2, 0].
			indexes = new Integer[model.getRowCount()];
			for (int i = 0; i < indexes.length; i++) {
				indexes[i] = i;
			}
			// A column left out of range by a structure change falls back to model order.
			if (sortColumn >= 0 && sortColumn < model.getColumnCount()) {
				Arrays.sort(indexes, new Comparator<Integer>() {
					public int compare(Integer a, Integer b)
					{
						return compareValues(model.getValueAt(a, sortColumn), model.getValueAt(b, sortColumn));
					}
				});
			}
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private static int compareValues(Object a, Object b)
		{
			if (a == null || b == null) {
				return a == null ? (b == null ? 0 : -1) : 1;
			}
			if (a instanceof Comparable && a.getClass().isInstance(b)) {
				return ((Comparable) a).compareTo(b);
			}
			// A measurement result's text begins with its number, so the number sorts first.
			int c = Double.compare(Format.atof(a.toString()), Format.atof(b.toString()));
			// Equal numbers, including texts with none (both read as 0), fall back to text order:
			// "5 mm" sorts before "5 px".
			return c != 0 ? c : a.toString().compareTo(b.toString());
		}

		public int getRowCount()
		{
			return indexes.length;
		}

		public int getColumnCount()
		{
			return model.getColumnCount();
		}

		public String getColumnName(int column)
		{
			return model.getColumnName(column);
		}

		public Class<?> getColumnClass(int column)
		{
			return model.getColumnClass(column);
		}

		public boolean isCellEditable(int row, int column)
		{
			return model.isCellEditable(indexes[row], column);
		}

		public Object getValueAt(int row, int column)
		{
			return model.getValueAt(indexes[row], column);
		}

		public void setValueAt(Object value, int row, int column)
		{
			// The model's change event then re-sorts, so an edited row may move.
			model.setValueAt(value, indexes[row], column);
		}
	}
}
