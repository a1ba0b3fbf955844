package cn.com.lanreno.processor;

import java.awt.Graphics;

/**
 * Static drawing helpers with a dash mask and line width; dashed or wide strokes in drawLine,
 * drawOval, drawCircle and drawPolyline are built from pen marks stamped by drawPoint, whose shape
 * comes from the shared currentPenShape.
 */
public class HWisePen {
	public static final int PEN_SHAPE_CIRCLE = 0;
	public static final int PEN_SHAPE_RECTANGLE = 1;
	public static final int PEN_SHAPE_RHOMBUS = 2;

	/**
	 * Scratch vertex buffers overwritten on every rhombus mark instead of being allocated per
	 * call.
	 */
	private static int[] rhombusX = new int[4];
	private static int[] rhombusY = new int[4];

	private static int currentPenShape = PEN_SHAPE_CIRCLE; // 画笔形状,默认为圆形

	public static int getCurrentPenShape() {
		return currentPenShape;
	}

	/**
	 * The value is not checked; anything other than the three constants makes every mark wider
	 * than one pixel draw nothing, since drawPoint's switch has no default.
	 */
	public static void setCurrentPenShape(int currentPenShape) {
		HWisePen.currentPenShape = currentPenShape;
	}

	private HWisePen() {
	}

	/**
	 * Size 1 plots one pixel; otherwise the mark is centred by subtracting half the size, e.g.
	 * size 5 at (10,10) gives 10 - 2.5 truncated to 7, so a 5x5 box from (7,7).
	 */
	private static void drawPoint(Graphics g, int cx, int cy, int size) {
		if (size == 1) {
			g.drawLine(cx, cy, cx, cy);
		} else {
			float s = size / 2.0f;
			switch (currentPenShape) {
			case PEN_SHAPE_RECTANGLE:
				g.fillRect((int) (cx - s), (int) (cy - s), size, size);
				break;
			case PEN_SHAPE_CIRCLE:
				g.fillOval((int) (cx - s), (int) (cy - s), size, size);
				break;
			case PEN_SHAPE_RHOMBUS:
				// Vertices go left, bottom, right, top, each s from the centre, so both diagonals
				// span the pen size.
				rhombusX[0] = (int) (cx - s);
				rhombusY[0] = cy;
				rhombusX[1] = cx;
				rhombusY[1] = (int) (cy + s);
				rhombusX[2] = (int) (cx + s);
				rhombusY[2] = cy;
				rhombusX[3] = cx;
				rhombusY[3] = (int) (cy - s);
				g.fillPolygon(rhombusX, rhombusY, 4);
				break;
			}
		}
	}

	/**
	 * Integer Bresenham walk from (x1,y1) to (x2,y2) inclusive; step i draws a mark only when i &
	 * dashedmask is 0, so mask 1 draws every other step and mask 4 draws steps 0-3, skips 4-7, and
	 * so on.
	 */
	public static void drawLine(Graphics g, int dashedmask, int linewidth,
			int x1, int y1, int x2, int y2) {
		if (dashedmask == 0 && linewidth == 1) {
			g.drawLine(x1, y1, x2, y2);
			return;
		}
		int i = 0;
		int dx, dy, incx, incy, balance;
		if (x2 >= x1) {
			dx = x2 - x1;
			incx = 1;
		} else {
			dx = x1 - x2;
			incx = -1;
		}

		if (y2 >= y1) {
			dy = y2 - y1;
			incy = 1;
		} else {
			dy = y1 - y2;
			incy = -1;
		}

		int x = x1;
		int y = y1;

		// Shallow case: x moves each step and the doubled balance decides when y moves; (0,0) to
		// (4,2) starts with balance 0 and dx 8, plotting (0,0),(1,1),(2,1),(3,2),(4,2).
		if (dx >= dy) {
			dy <<= 1;
			balance = dy - dx;
			dx <<= 1;

			while (x != x2) {
				if ((i & dashedmask) == 0)
					drawPoint(g, x, y, linewidth);
				if (balance >= 0) {
					y += incy;
					balance -= dx;
				}
				balance += dy;
				x += incx;
				i++;
			}
			// The loop stops on reaching x2, so the endpoint is drawn here, still following the
			// dash index.
			if ((i & dashedmask) == 0)
				drawPoint(g, x, y, linewidth);
		} else {
			// Steep case mirrors the shallow one with the roles of x and y swapped.
			dx <<= 1;
			balance = dx - dy;
			dy <<= 1;

			while (y != y2) {
				if ((i & dashedmask) == 0)
					drawPoint(g, x, y, linewidth);
				if (balance >= 0) {
					x += incx;
					balance -= dy;
				}
				balance += dx;
				y += incy;
				i++;
			}
			if ((i & dashedmask) == 0)
				drawPoint(g, x, y, linewidth);
		}
	}

	public static void drawRect(Graphics g, int dashedmask, int linewidth,
			int x, int y, int width, int height) {
		if (dashedmask == 0) {
			// Negative sizes are flipped so (x,y) becomes the top-left corner, e.g. x 10 with
			// width -4 becomes x 6 with width 4.
			if (width < 0) {
				width = -width;
				x -= width;
			}
			if (height < 0) {
				height = -height;
				y -= height;
			}
			if (linewidth == 1) {
				g.drawRect(x, y, width, height);
			} else {
				// Four bars are centred on the edges: top and bottom span the outer width, and the
				// sides fill between; with linewidth 4 and y 0, the top bar covers rows -2 to 1
				// and the sides start at row 2.
				int half = (int) (linewidth / 2.0);
				int left = x - half;
				int top = y - half;
				int outerWidth = width + linewidth;
				int sideTop = y + half;
				// 上
				g.fillRect(left, top, outerWidth, linewidth);
				// 右边
				g.fillRect(left + width, sideTop, linewidth, height);
				// 下
				g.fillRect(left, top + height, outerWidth, linewidth);

				// 左
				g.fillRect(left, sideTop, linewidth, height);
			}
		} else {
			// drawLine handles any direction, so negative sizes need no flipping here; each edge
			// restarts the dash pattern at its own start corner.
			int x2 = x + width, y2 = y + height;
			drawLine(g, dashedmask, linewidth, x, y, x2, y);
			drawLine(g, dashedmask, linewidth, x2, y, x2, y2);
			drawLine(g, dashedmask, linewidth, x2, y2, x, y2);
			drawLine(g, dashedmask, linewidth, x, y2, x, y);
		}

	}

	/*
	 * Function to draw the 4 symmetric ellipse points to g for a calculated
	 * ellipse point; size is the pen size of each point
	 */
	private static void drawOvalPoints(Graphics g, int xCenter, int yCenter,
			int x, int y, int size) {
		final int px1 = xCenter + x;
		final int px2 = xCenter - x;
		final int py1 = yCenter + y;
		final int py2 = yCenter - y;
		drawPoint(g, px1, py1, size);
		drawPoint(g, px2, py1, size);
		drawPoint(g, px1, py2, size);
		drawPoint(g, px2, py2, size);
	}

	/*
	 * Function to draw a ellipse to g; (cx,cy) is the corner of the ellipse
	 * frame with the given width and height, linewidth gives the width of the
	 * lines
	 */
	public static void drawOval(Graphics g, int dashedmask, int linewidth,
			int cx, int cy, int width, int height) {
		// The centre uses the signed size and the radii use absolute values, so a negative width
		// puts the centre left of cx.
		final int xCenter = cx + width / 2;
		final int yCenter = cy + height / 2;

		int x, y, Rx, Ry, Rx2, Ry2;
		double d1, d2;
		Rx = Math.abs(width) / 2;
		Ry = Math.abs(height) / 2;
		// As in drawLine, a step's points are drawn only when (i & dashedmask) is 0.
		int i = 0;
		// Midpoint ellipse: region 1 steps x while the curve is shallower than 45 degrees, then
		// region 2 steps y down to 0; each point is mirrored into four quadrants.
		if (linewidth != 1 || dashedmask != 0) {
			Rx2 = Rx * Rx;
			Ry2 = Ry * Ry;
			x = 0;
			y = Ry;
			d1 = Ry2 + Rx2 * (-Ry + 0.25);
			if ((i++ & dashedmask) == 0)
				drawOvalPoints(g, xCenter, yCenter, x, y, linewidth);
			while (Ry2 * (x + 1) < Rx2 * (y - 0.5)) {
				if (d1 < 0) {
					d1 = d1 + Ry2 * (2 * x + 3);
					x = x + 1;
				} else {
					d1 = d1 + Ry2 * (2 * x + 3) + Rx2 * (-2 * y + 2);
					x = x + 1;
					y = y - 1;
				}
				if ((i++ & dashedmask) == 0)
					drawOvalPoints(g, xCenter, yCenter, x, y, linewidth);
			}
			// The cast makes Rx2 * Ry2 multiply in double, so large radii do not overflow int.
			d2 = Ry2 * (x + 0.5) * (x + 0.5) + Rx2 * (y - 1) * (y - 1) - (double) Rx2 * Ry2;
			while (y > 0) {
				if (d2 < 0) {
					d2 = d2 + Ry2 * (2 * x + 2) + Rx2 * (-2 * y + 3);
					x = x + 1;
					y = y - 1;
				} else {
					d2 = d2 + Rx2 * (-2 * y + 3);
					y = y - 1;
				}
				if ((i++ & dashedmask) == 0)
					drawOvalPoints(g, xCenter, yCenter, x, y, linewidth);
			}
		} else
			g.drawOval(xCenter - Rx, yCenter - Ry, 2 * Rx, 2 * Ry);

	}

	/*
	 * Function to draw 8 Bresenham circle points to g 8 pixels from calculated
	 * circle point vertical, horizontal
	 */
	private static void drawCirclePoints(Graphics g, int xCenter, int yCenter,
			int x, int y, int size) {
		// Swapping x and y mirrors the computed octant point across the diagonals.
		final int px1 = xCenter + x;
		final int px2 = xCenter - x;
		final int px3 = xCenter + y;
		final int px4 = xCenter - y;
		final int py1 = yCenter + y;
		final int py2 = yCenter - y;
		final int py3 = yCenter + x;
		final int py4 = yCenter - x;

		drawPoint(g, px1, py1, size);
		drawPoint(g, px2, py1, size);
		drawPoint(g, px1, py2, size);
		drawPoint(g, px2, py2, size);

		drawPoint(g, px3, py3, size);
		drawPoint(g, px4, py3, size);
		drawPoint(g, px3, py4, size);
		drawPoint(g, px4, py4, size);

	}

	/*
	 * Function to draw a circle to g; cx, cy give the center of the circle, r
	 * is radius of the circle, linewidth gives the width of the lines
	 */
	public static void drawCircle(Graphics g, int dashedmask, int linewidth,
			int cx, int cy, int r) {
		// Bresenham over one octant from (0,r) until x meets y; for r 3, p goes -3 then 3,
		// plotting (0,3), (1,3) and finally (2,2).
		int x = 0;
		int y = r;
		int p = 3 - 2 * r; // initial decision parameter

		while (x < y) {
			drawCirclePoints(g, cx, cy, x, y, linewidth);
			if (p < 0) {
				p = p + 4 * x + 6;
			} else {
				p = p + 4 * (x - y) + 10;
				y = y - 1;
			}
			x = x + 1;
		}
		if (x == y) {
			drawCirclePoints(g, cx, cy, x, y, linewidth);
		}
	}

	public static void drawPolygon(Graphics g, int dashedmask, int linewidth,
			int[] px, int[] py, int pn) {
		drawPolyline(g, dashedmask, linewidth, px, py, pn);
		// A closing segment is drawn when the first and last y values differ, or, with more than
		// two vertices, when the x values differ.
		if (((pn > 2) && (px[0] != px[pn - 1])) || (py[0] != py[pn - 1]))
			drawLine(g, dashedmask, linewidth, px[0], py[0], px[pn - 1],
					py[pn - 1]);
	}

	public static void drawPolyline(Graphics g, int dashedmask, int linewidth,
			int[] px, int[] py, int pn) {
		// px[0] is always read, so both arrays need at least one entry even when pn is 0.
		drawPoint(g, px[0], py[0], linewidth);
		if (dashedmask == 0 && linewidth == 1) {
			g.drawPolyline(px, py, pn);
		} else {
			int i, j;
			// Each consecutive vertex pair becomes a segment that restarts the dash pattern.
			for (i = 1, j = 0; i < pn; i++, j++)
				drawLine(g, dashedmask, linewidth, px[j], py[j], px[i], py[i]);
		}
	}
}
