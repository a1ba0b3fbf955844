/*
 * Adds a JVM-local PrintService for the tests. install registers a PrintServiceLookup whose lists
 * contain only the singleton, so the Java print dialog can offer it by NAME. Its DocPrintJob asks
 * the document's Pageable for one page after another and paints each onto a white image one pixel
 * per point. Each rendered page is stored until takePages drains the list. pages is guarded by the
 * instance lock, because jobs add to it while the test thread takes from it.
 */
package cn.com.lanreno.module.print;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * A printer of this JVM, for the tests: the Java print dialog lists it beside the system's
 * printers (CUPS), and it draws each page the AWT PrintJob hands it onto a white image of the
 * page's size, one pixel a point, instead of sending it anywhere. Java's PrinterJob passes a job
 * for a printer that is none of its own to the printer's DocPrintJob, as it would a third-party
 * print service's.
 */
public final class PagePrinter implements PrintService {

	/**
	 * Used as the PrinterName attribute and by toString, which is the text the print dialog's
	 * combo box shows.
	 */
	public static final String NAME = "Test Page Printer";
	/**
	 * The only instance, since the constructor is private; both the lookup and the tests use it.
	 */
	public static final PagePrinter INSTANCE = new PagePrinter();

	/**
	 * Only service-formatted pageable and printable data are accepted, by isDocFlavorSupported and
	 * by the lookup's flavour filter.
	 */
	private static final DocFlavor[] FLAVORS = { DocFlavor.SERVICE_FORMATTED.PAGEABLE,
			DocFlavor.SERVICE_FORMATTED.PRINTABLE };
	/**
	 * Index 0, A4, is the default media.
	 */
	private static final Media[] MEDIA = { MediaSizeName.ISO_A4, MediaSizeName.NA_LETTER };

	private final List<BufferedImage> pages = new ArrayList<>();
	/**
	 * Holds the name and the accepting-jobs state; getAttributes hands out copies of it.
	 */
	private final PrintServiceAttributeSet attributes = new HashPrintServiceAttributeSet();
	/**
	 * Read and set only inside the class-locked install.
	 */
	private boolean registered = false;

	private PagePrinter() {
		attributes.add(new PrinterName(NAME, null));
		attributes.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
	}

	/** Makes the printer known to the print dialog (and the default where the system has none). */
	public static synchronized PagePrinter install() {
		// Later calls, such as another test class's start, return the same instance without
		// registering a second lookup.
		if (!INSTANCE.registered) {
			PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
				public PrintService getDefaultPrintService() {
					return INSTANCE;
				}

				public PrintService[] getPrintServices() {
					return new PrintService[] { INSTANCE };
				}

				public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
					// A null flavour means any, so it lists the printer; an unsupported flavour
					// gives an empty array.
					return flavor == null || INSTANCE.isDocFlavorSupported(flavor) ? getPrintServices() : new PrintService[0];
				}

				public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
					return new MultiDocPrintService[0];
				}
			});
			INSTANCE.registered = true;
		}
		return INSTANCE;
	}

	/** The pages printed since the last call, and forgets them. */
	public synchronized List<BufferedImage> takePages() {
		// Copies and clears under one lock, so a page added by a running job lands either in this
		// result or in the next one.
		List<BufferedImage> ret = new ArrayList<>(pages);
		pages.clear();
		return ret;
	}

	private synchronized void add(BufferedImage page) {
		pages.add(page);
	}

	public String getName() {
		return NAME;
	}

	/**
	 * Each call makes a new job; its listener methods do nothing, so no job events are sent.
	 */
	public DocPrintJob createPrintJob() {
		return new DocPrintJob() {
			public PrintService getPrintService() {
				return PagePrinter.this;
			}

			public PrintJobAttributeSet getAttributes() {
				return null;
			}

			public void addPrintJobListener(PrintJobListener listener) {
			}

			public void removePrintJobListener(PrintJobListener listener) {
			}

			public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
			}

			public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
			}

			/** Asks for pages until the Printable has none left, as a printer's spooler does. */
			public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
				try {
					Pageable book = (Pageable) doc.getPrintData();
					// At most 100 pages per job.
					for (int i = 0; i < 100; i++) {
						PageFormat pf = book.getPageFormat(i);
						Printable printable = book.getPrintable(i);
						// The page format is in points and rounded to pixels, so an A4 page of
						// about 595.28 by 841.89 becomes 595 by 842.
						BufferedImage page = new BufferedImage((int) Math.round(pf.getWidth()), (int) Math.round(pf.getHeight()),
								BufferedImage.TYPE_INT_RGB);
						Graphics2D g = page.createGraphics();
						// Filled white so that unpainted areas read as white, which the tests'
						// colour-box searches depend on.
						g.setColor(Color.white);
						g.fillRect(0, 0, page.getWidth(), page.getHeight());
						int ret = printable.print(g, pf, i);
						g.dispose();
						// The first result other than PAGE_EXISTS ends the job and that page is
						// not stored: a one-page document stores page 0, then page 1 returns
						// NO_SUCH_PAGE.
						if (ret != Printable.PAGE_EXISTS) {
							return;
						}
						add(page);
					}
				} catch (java.io.IOException | PrinterException e) {
					// I/O and printer failures surface as PrintException to the caller.
					throw new PrintException(e);
				}
			}
		};
	}

	public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	public PrintServiceAttributeSet getAttributes() {
		// A new set each time, so callers cannot change the service's own attributes.
		return new HashPrintServiceAttributeSet(attributes);
	}

	public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
		// Gives null when the category is not held, that is, for everything but the name and the
		// accepting state.
		return category.cast(attributes.get(category));
	}

	public DocFlavor[] getSupportedDocFlavors() {
		// Cloned so callers cannot change the shared array.
		return FLAVORS.clone();
	}

	public boolean isDocFlavorSupported(DocFlavor flavor) {
		for (DocFlavor f : FLAVORS) {
			if (f.equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	public Class<?>[] getSupportedAttributeCategories() {
		// Five categories, in a new array on each call.
		return new Class<?>[] { Copies.class, Media.class, OrientationRequested.class, PageRanges.class, JobName.class };
	}

	public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
		for (Class<?> c : getSupportedAttributeCategories()) {
			// Compared by identity, so a subclass of a listed category does not match.
			if (c == category) {
				return true;
			}
		}
		return false;
	}

	public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
		if (category == Copies.class) {
			// Defaults are one copy, A4, portrait, every page from 1 on, and the job name "page".
			return new Copies(1);
		} else if (category == Media.class) {
			return MEDIA[0];
		} else if (category == OrientationRequested.class) {
			return OrientationRequested.PORTRAIT;
		} else if (category == PageRanges.class) {
			return new PageRanges(1, Integer.MAX_VALUE);
		} else if (category == JobName.class) {
			return new JobName("page", null);
		}
		return null;
	}

	public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
		if (category == Copies.class) {
			// Between 1 and 99 copies.
			return new CopiesSupported(1, 99);
		} else if (category == Media.class) {
			return MEDIA.clone();
		} else if (category == OrientationRequested.class) {
			return new OrientationRequested[] { OrientationRequested.PORTRAIT, OrientationRequested.LANDSCAPE };
		} else if (category == PageRanges.class) {
			return new PageRanges[] { new PageRanges(1, Integer.MAX_VALUE) };
		} else if (category == JobName.class) {
			// The job name's only advertised value is its default.
			return getDefaultAttributeValue(category);
		}
		return null;
	}

	public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
		if (attrval instanceof Media) {
			// MediaSizeName values are shared constants, so identity picks out exactly A4 and
			// Letter.
			return attrval == MEDIA[0] || attrval == MEDIA[1];
		}
		if (attrval instanceof OrientationRequested) {
			return attrval == OrientationRequested.PORTRAIT || attrval == OrientationRequested.LANDSCAPE;
		}
		// Any other attribute is accepted when its category is among the five listed.
		return isAttributeCategorySupported(attrval.getCategory());
	}

	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
		// Null here means no attribute in the set is reported as unsupported.
		return null;
	}

	public ServiceUIFactory getServiceUIFactory() {
		return null;
	}

	@Override
	public String toString() {
		// The combo-box check in the print tests compares String.valueOf of each item with NAME,
		// which this provides.
		return NAME;
	}
}
