/*
 * Measures one connected region of a single colour in a packed int image indexed row * width +
 * column. DetectObjectProperty fills the region one horizontal run at a time, recolouring it to
 * after_color while summing area, coordinates and extent. FollowBoundary then walks the region's
 * outline over those recoloured pixels, paints each point it steps onto with boundary_color, and
 * adds up the length. DetectObjectParameter calls the two in that order on the same array, so the
 * caller's image comes back changed.
 */
package cn.com.lanreno.processor;

import java.awt.Rectangle;

public class HMeasureProcessor extends HProcessor {

	/**
	 * Raw fill results: the two gravity fields hold sums of row and column indices over all filled
	 * pixels, not averages, and the start and end fields are inclusive extremes.
	 */
	public static class ObjectProperty {
		public int GravityCenterLine;
		public int GravityCenterPixel;
		public int Area;
		public int StartLine;
		public int StartPixel;
		public int EndLine;
		public int EndPixel;

	}

	public static class ObjectParameter {
		public double GravityCenterLine;
		public double GravityCenterPixel;
		public double Area;
		public Rectangle Boundary = new Rectangle();
		public double Perimeter;
		public double AxisCircle;
		public double FactorCircle;

	}

	/**
	 * Copies columns start_pixel through end_pixel of one row into dest_buf from index 0, so
	 * dest_buf needs end_pixel - start_pixel + 1 slots; WriteRow is the reverse copy.
	 */
	public static void ReadRow(int[] image, int width, int start_pixel,
			int end_pixel, int row, int[] dest_buf) {
		int offset = row * width + start_pixel;
		int n = end_pixel - start_pixel + 1;
		for (int i = 0; i < n; i++) {
			dest_buf[i] = image[offset + i];
		}
	}

	public static void WriteRow(int[] image, int width, int start_pixel,
			int end_pixel, int row, int[] sour_buf) {
		int offset = row * width + start_pixel;
		int n = end_pixel - start_pixel + 1;
		for (int i = 0; i < n; i++) {
			image[offset + i] = sour_buf[i];
		}
	}

	/**
	 * Moves one 8-neighbour step per pass until it lands on the seed again, and returns the summed
	 * step lengths: 1 for an axial step and √2 for a diagonal one, so right, up-right, up gives 1
	 * + 1.414 + 1 = 3.414. It returns 0.0 at once when the first direction it would consider holds
	 * boundary_color.
	 */
	public static double FollowBoundary(int[] image, int width, int height,
			int seed_line, int seed_pixel, int obj_color, int boundary_color) {
		// declare
		int[][] Buf = new int[4][3]; // 3x3缓冲区
		int[] pixel = new int[10];
		int Line0 = seed_line;
		int Pixel0 = seed_pixel;
		int NumPixel = 3;
		int Prev_Direction = 0;
		int Direction = 0;
		int LC = 0;
		int Bound_Num = 0;
		double sqrt2 = Math.sqrt(2);
		int L_Start = 0;
		int L_End = height - 1; // 按行列数取边
		int R_End = width - 1;
		int R_Start = 0;
		double Length = 0;
		int NumR = R_End - R_Start;
		// What a neighbour outside the image reads as: neither obj_color nor boundary_color.
		int outside = obj_color + 1 == boundary_color ? obj_color + 2 : obj_color + 1;

		do {
			// Reads the row above, the row itself and the row below, one column either side of the
			// current point, where they lie inside the image.
			for (int r = 0; r < 3; r++) {
				for (int c = 0; c < NumPixel; c++) {
					int line = seed_line + r - 1, col = seed_pixel + c - 1;
					Buf[r][c] = line < L_Start || line > L_End || col < R_Start || col > R_End ? outside
							: image[line * width + col];
				}
			}
			// 给点赋值，8邻域从右侧开始逆时针排列
			pixel[0] = Buf[1][2];
			pixel[1] = Buf[0][2];
			pixel[2] = Buf[0][1];
			pixel[3] = Buf[0][0];
			pixel[4] = Buf[1][0];
			pixel[5] = Buf[2][0];
			pixel[6] = Buf[2][1];
			pixel[7] = Buf[2][2];

			int Found = 0;

			// Tries directions from LC + 7 down to LC, each mod 8; since neighbours are numbered
			// anticlockwise, this runs clockwise from LC - 1. A direction is taken when it holds
			// obj_color and its clockwise neighbour (i - 1) is neither colour.
			for (int i = LC + 7; i >= LC; i--) {
				if (i < 8) {
					Direction = i;
				} else {
					Direction = i - 8;
				}
				Prev_Direction = i - 1;
				// 找到下一个点
				if (Prev_Direction >= 8) {
					Prev_Direction -= 8;
				} else {
					if (Prev_Direction < 0)
						Prev_Direction += 8;
				}
				if (pixel[Prev_Direction] == obj_color
						|| pixel[Prev_Direction] == boundary_color)
					continue;
				else {
					if (pixel[Direction] == obj_color) {
						Found = 1;
						break;
					} else if (pixel[Direction] == boundary_color)
						return 0.0;
				}
			}

			// Found == 0 means no direction qualified; a fixed direction is then forced according to
			// which image edge the point lies on.
			if (Found == 0) {
				// 边界情况
				// 边界情况 如果这个点在左边界上，就找到至少下面的一个方向
				if (seed_pixel == 1)
					Direction = 6;
				// NumR is width - 1, the last column index. If none of the four tests holds,
				// Direction keeps its value from the final loop pass, which is LC, so the walk
				// steps back onto the point it came from.
				if (seed_pixel == NumR)
					Direction = 2;
				if (seed_line == L_Start)
					Direction = 4;
				if (seed_line == L_End)
					Direction = 0;
			}
			// 对下一个点初始赋值
			switch (Direction) {
			case 0:
				// LC becomes the reverse of the step just taken (Direction + 4 mod 8), so the next
				// search starts looking back toward the previous point.
				LC = 4;
				seed_pixel += 1;
				Length += 1;
				break;
			case 1:
				LC = 5;
				seed_line -= 1;
				seed_pixel += 1;
				Length += sqrt2;
				break;
			case 2:
				LC = 6;
				seed_line -= 1;
				Length += 1;
				break;
			case 3:
				LC = 7;
				seed_line -= 1;
				seed_pixel -= 1;
				Length += sqrt2;
				break;
			case 4:
				LC = 0;
				seed_pixel -= 1;
				Length += 1;
				break;
			case 5:
				LC = 1;
				seed_line += 1;
				seed_pixel -= 1;
				Length += sqrt2;
				break;
			case 6:
				LC = 2;
				seed_line += 1;
				Length += 1;
				break;
			case 7:
				LC = 3;
				seed_line += 1;
				seed_pixel += 1;
				Length += sqrt2;
				break;
			default:
				break;
			}// 边界长度,边界繁琐度
			Bound_Num += 1;
			// Buf[3] acts as a one-element source for WriteRow. The seed itself is marked only
			// when the walk returns to it.
			Buf[3][0] = boundary_color;
			WriteRow(image, width, seed_pixel, seed_pixel, seed_line, Buf[3]);
		} while (!(seed_line == Line0 && seed_pixel == Pixel0));
		// 当搜索回到原点就停止
		return Length;
	}

	/**
	 * Down_Seed holds run starts to continue downward and Up_Seed run starts to continue upward.
	 * The outer loop pops a downward seed whenever one is waiting, otherwise it empties the upward
	 * stack, and it stops when both are empty. A push happens only while the top index is below
	 * 1023, so each stack holds at most 1024 seeds.
	 */
	public static ObjectProperty DetectObjectProperty(int[] image, int width,
			int height, int seed_line, int seed_pixel, int obj_color,
			int after_color) {
		// declare 声明局部变量
		int[][] Up_Seed = new int[2048][2], Down_Seed = new int[2048][2];
		int ImageSizeX = width, ImageSizeY = height;
		// One slot past the row, which the scans of the next row read as Right + 1.
		int[] Up_Buf = new int[width + 1];
		int[] Down_Buf = new int[width + 1];
		int Seed_Line = 0, Seed_Pixel = 0;
		int L_S = 0, L_E = 0, Line = 0, S_Raw = 0, P_S = 0, P_E = 0, Line_Sum = 0, Pixel_Sum = 0;
		// Pop_Up and Pop_Down are top indices with -1 meaning empty; Pop_Down starts at 0 because
		// the seed is the first downward entry.
		int Left = 0, Right = 0, Pop_Up = -1, Pop_Down = 0, Area = 0;
		int Trace_Next = 0;
		int j;
		L_S = seed_line;
		L_E = seed_line;
		P_S = seed_pixel;
		P_E = seed_pixel;
		Down_Seed[0][0] = seed_line;
		Down_Seed[0][1] = seed_pixel;

		do {
			// 栈中其他点
			if (Pop_Down >= 0) {
				Seed_Line = Down_Seed[Pop_Down][0];
				Seed_Pixel = Down_Seed[Pop_Down][1];
				Line = Seed_Line;
				Left = Seed_Pixel;
				Right = Seed_Pixel;
				S_Raw = Seed_Pixel;

				Pop_Down -= 1;
				// 准备操作
				for (j = 0; j < ImageSizeX; j++) {
					Up_Buf[j] = after_color;
				}
				if (Line > 0)
					ReadRow(image, width, 0, ImageSizeX - 1, Line - 1, Up_Buf);
				ReadRow(image, width, 0, ImageSizeX - 1, Line, Down_Buf);

				do {
					// Right ends as the first non-object column after the run, so the span [Left,
					// Right] includes both flanking columns.
					for (j = S_Raw; j < ImageSizeX; j++) {
						if (Down_Buf[j] == obj_color) {
							Down_Buf[j] = after_color;
							Area += 1;
							Line_Sum += Line;
							Pixel_Sum += j;
							if (Right <= j)
								Right = j + 1;
							// A run from column 0 has nothing left of it for the left scan to find.
							if (j == 0)
								P_S = 0;
							if (j == ImageSizeX - 1) {
								Right = ImageSizeX - 1;
								P_E = j;
							}
						} else { // 最右点
							if (P_E < j - 1) {
								P_E = j - 1;
							}

							// Runs in this row that lie under the previous row's span but past
							// this run's end would otherwise be missed, so the first column of
							// each is pushed as a seed.
							if (j < Right) {
								// 在先前的范围内
								for (int k = j; k < Right; k++) {
									if (Down_Buf[k] != obj_color
											&& Down_Buf[k + 1] == obj_color
											&& Pop_Down < 1023) {
										// 存seed
										Pop_Down += 1;
										Down_Seed[Pop_Down][0] = Line;
										Down_Seed[Pop_Down][1] = k + 1;
									}
								}
							}
							Right = j;
							break;
						}
					}
					// 最左点
					for (j = S_Raw - 1; j >= 0; j--) {
						if (Down_Buf[j] == obj_color) {
							Area += 1;
							Line_Sum += Line;
							Pixel_Sum += j;
							Down_Buf[j] = after_color;
							if (Left >= j)
								Left = j - 1;
							if (j == 0) {
								Left = 0;
								P_S = 0;
							}
						} else {
							if (P_S > j + 1) {
								P_S = j + 1;
							}
							if (j > Left) {
								// 在左右原有范围内
								for (int k = j; k > Left; k--) {
									if (Down_Buf[k] != obj_color
											&& Down_Buf[k - 1] == obj_color
											&& Pop_Down < 1023) {
										Pop_Down += 1;
										Down_Seed[Pop_Down][0] = Line;
										Down_Seed[Pop_Down][1] = k - 1;

									}
								}
							}
							Left = j;
							break;
						}
					}
					// 写屏中没有目的色块的一行
					WriteRow(image, width, 0, ImageSizeX - 1, Line, Down_Buf);
					// 扫瞄上一行左右点的范围
					for (j = Left; j <= Right; j++) {
						// Each column in the span where an object run in the row above ends is
						// pushed as an upward seed with the current Line. The upward pass reaches
						// the row above through its own Trace_Next search.
						if ((Up_Buf[j] == obj_color && Up_Buf[j + 1] != obj_color)
								|| (Up_Buf[Right] == obj_color && Up_Buf[Right + 1] == obj_color)) {
							// 找到点加入Seed
							if (Pop_Up < 1023) {
								Pop_Up += 1;
								Up_Seed[Pop_Up][0] = Line;
								Up_Seed[Pop_Up][1] = j;
							}
						}
					}
					// 将本行数据存入上一行缓冲U_Buffer
					for (j = 0; j < ImageSizeX; j++) {
						Up_Buf[j] = Down_Buf[j];
					}
					// L_E is only raised in the downward pass and L_S only lowered in the upward
					// pass; both start at seed_line.
					if (L_E < Line)
						L_E = Line; // 取得最下端的线
					Line += 1;
					if (Line <= ImageSizeY - 1)
						ReadRow(image, width, 0, ImageSizeX - 1, Line, Down_Buf);
					Trace_Next = 0;
					// 通过左右点的范围判断下面是否包含需要追处理
					for (j = Left; j <= Right; j++) {
						if (Down_Buf[j] == obj_color) {
							Trace_Next = 1;
							// 是需要追踪处理的，赋值后返回
							S_Raw = j;
							break;
						}
					}
					if (Line > ImageSizeY - 1)
						Trace_Next = 0; // 直到画面底端

				} while (Trace_Next != 0); // 当需要向下扫描处理

			} else {
				// 向上扫瞄，直到上方种子栈为空
				while (Pop_Up >= 0) {
					// Mirrors the downward pass with the buffers swapped: Up_Buf holds the row
					// being filled, Down_Buf the row below, which receives downward seeds, and
					// Line decreases.
					Seed_Line = Up_Seed[Pop_Up][0];
					Seed_Pixel = Up_Seed[Pop_Up][1];

					Line = Seed_Line;
					Left = Seed_Pixel;
					Right = Seed_Pixel;
					S_Raw = Seed_Pixel;

					Pop_Up -= 1;
					for (j = 0; j < ImageSizeX; j++) {
						Down_Buf[j] = after_color;
					}

					// -----------copy one line ----------
					if (Line < ImageSizeY - 1)
						ReadRow(image, width, 0, ImageSizeX - 1, Line + 1, Down_Buf);
					ReadRow(image, width, 0, ImageSizeX - 1, Line, Up_Buf);
					do {
						for (j = S_Raw; j < ImageSizeX; j++) {
							if (Up_Buf[j] == obj_color) {
								Up_Buf[j] = after_color;
								Area += 1;
								Line_Sum += Line;
								Pixel_Sum += j;
								if (Right <= j)
									Right = j + 1;
								if (j == 0)
									P_S = 0;
								if (j == ImageSizeX - 1) {
									Right = ImageSizeX - 1;
									P_E = j;
								}
							} else { // 最右点
								if (P_E < j - 1) {
									P_E = j - 1;
								}

								if (j < Right) {
									// 在先前的范围内
									for (int k = j; k < Right; k++) {
										if (Up_Buf[k] != obj_color
												&& Up_Buf[k + 1] == obj_color
												&& Pop_Up < 1023) {
											// 存seed
											Pop_Up += 1;
											Up_Seed[Pop_Up][0] = Line;
											Up_Seed[Pop_Up][1] = k + 1;
										}
									}
								}
								Right = j;
								break;
							}
						}
						for (j = S_Raw - 1; j >= 0; j--) {
							if (Up_Buf[j] == obj_color) {
								Up_Buf[j] = after_color;
								Area += 1;
								Line_Sum += Line;
								Pixel_Sum += j;
								if (Left >= j)
									Left = j - 1;
								if (j == 0) {
									Left = 0;
									P_S = 0;
								}
							} else {
								if (P_S > j + 1) {
									P_S = j + 1;
								}
								if (j > Left) {
									// 在左右原有范围内
									for (int k = j; k > Left; k--) {
										if (Up_Buf[k] != obj_color
												&& Up_Buf[k - 1] == obj_color
												&& Pop_Up < 1023) {
											Pop_Up += 1;
											Up_Seed[Pop_Up][0] = Line;
											Up_Seed[Pop_Up][1] = k - 1;

										}
									}
								}
								Left = j;
								break;
							}
						}
						WriteRow(image, width, 0, ImageSizeX - 1, Line, Up_Buf);
						for (j = Left; j <= Right; j++) {
							if ((Down_Buf[j] == obj_color && Down_Buf[j + 1] != obj_color)
									|| (Down_Buf[Right] == obj_color && Down_Buf[Right + 1] == obj_color)) {
								// 找到点加入Seed
								if (Pop_Down < 1023) {
									Pop_Down += 1;
									Down_Seed[Pop_Down][0] = Line;
									Down_Seed[Pop_Down][1] = j;
								}
							}
						}

						for (j = 0; j < ImageSizeX; j++) {
							Down_Buf[j] = Up_Buf[j];
						}
						if (L_S > Line)
							L_S = Line; // 取得最上端的线
						Line -= 1;
						if (Line >= 0)
							ReadRow(image, width, 0, ImageSizeX - 1, Line, Up_Buf);
						Trace_Next = 0;
						for (j = Left; j <= Right; j++) {
							if (Up_Buf[j] == obj_color) {
								Trace_Next = 1;
								// 是需要追踪处理的，赋值后返回
								S_Raw = j;
								break;
							}
						}
						if (Line < 0)
							Trace_Next = 0; // 直到画面顶端
					} while (Trace_Next != 0); // 当需要向上扫描处理
				}
			}
		} while (!(Pop_Up <= -1 && Pop_Down <= -1)); // 当所有存储数据为0
		ObjectProperty DetectPara = new ObjectProperty();
		// 给所有返回参数赋值
		DetectPara.Area = Area;
		DetectPara.EndLine = L_E;
		DetectPara.StartLine = L_S;
		DetectPara.EndPixel = P_E;
		DetectPara.StartPixel = P_S;
		DetectPara.GravityCenterLine = Line_Sum;
		DetectPara.GravityCenterPixel = Pixel_Sum;
		return DetectPara;
	}

	/**
	 * The outline walk gets after_color as its object colour because the fill has already
	 * recoloured the region.
	 */
	public static ObjectParameter DetectObjectParameter(int[] image, int width,
			int height, int seed_line, int seed_pixel, int obj_color,
			int after_color, int boundary_color) {
		ObjectParameter para = new ObjectParameter();
		ObjectProperty prop = DetectObjectProperty(image, width, height,
				seed_line, seed_pixel, obj_color, after_color);
		para.Area = prop.Area;
		// Width and height are differences of inclusive extremes: columns 3 to 7 give x 3 and
		// width 4, and a one-pixel region gives 0 by 0.
		para.Boundary.setBounds(prop.StartPixel, prop.StartLine, prop.EndPixel
				- prop.StartPixel, prop.EndLine - prop.StartLine);
		para.Perimeter = FollowBoundary(image, width, height, seed_line,
				seed_pixel, after_color, boundary_color);
		if (para.Area > 0) {
			para.GravityCenterPixel = (int) ((float) prop.GravityCenterPixel
					/ (float) para.Area + 0.5);
			para.GravityCenterLine = (int) ((float) prop.GravityCenterLine
					/ (float) para.Area + 0.5);
			// P² / (4πA) is 1 for a perfect circle and grows as the outline lengthens for the same
			// area.
			para.FactorCircle = para.Perimeter * para.Perimeter / 4 / Math.PI
					/ para.Area;
			// Diameter of the circle with the same area: area 100 gives 2 * sqrt(31.83) ≈ 11.28.
			para.AxisCircle = 2 * Math.sqrt(para.Area / Math.PI);
		}
		return para;
	}

	private HMeasureProcessor() {
	}

}
