/*
 * Keeps progress state for each session slot and paints the bar for the slot in index. The bar is
 * a bordered white box with a fill proportional to the percent and a percent label at the right. A
 * caption is drawn twice with clipping, so it shows white over the fill and black over the empty
 * part. setPercent turns a percent into a pixel fill width using the current barWidth, while paint
 * first refreshes the bounds from the scroll state. Static arrays are recreated by
 * staticClinitSuperClone and dropped by staticSuperCleaningRoutine.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class ProgressBarPainter {
	static {
		CalraRel.classLoaded("bj");
	}

	private short barHeight = 0;

	private short barX = 0;

	private short barWidth;

	private short barY;

	private String[] labels = new String[THJava.sessionSlots];

	/**
	 * Caption width, measured lazily in paint; 0 or less means it has not been measured yet.
	 */
	static int[] labelWidths = new int[THJava.sessionSlots];

	int[] fillWidths = new int[THJava.sessionSlots];

	/**
	 * Simulated percent advanced by PageLoaderThread; percentValues instead holds the last value
	 * passed to setPercent.
	 */
	short[] percents = new short[THJava.sessionSlots];

	short[] percentValues = new short[THJava.sessionSlots];

	short[] lastPercent = new short[THJava.sessionSlots];

	public static boolean[] active = new boolean[THJava.sessionSlots];

	byte index = 0;

	public ProgressBarPainter() {
		barWidth = (short) (THJava.instance.getCanvas()
				.computeBytesPerPixel());
		for (int i = 0; i < THJava.sessionSlots; i++) {
			fillWidths[i] = percents[i] = percentValues[i] = lastPercent[i] = 0;
			active[i] = false;
			labels[i] = "0%";
		}
	}

	final void updateBounds() {
		LayoutInfo layout = THJava.scrollState.barBounds();
		barX = layout.left;
		barY = (short) layout.top;
		barWidth = (short) layout.width();
		barHeight = (short) layout.height();
	}

	public final void setPercent(int slot, int percent) {
		if (percent > 100) {
			percent = 100;
		}
		// The width is computed against barWidth at call time, so 40 on a 200-pixel bar gives 80.
		// A later bounds change does not rescale it until setPercent runs again.
		fillWidths[slot] = (percent * barWidth / 100);
		labels[slot] = ("" + percent + "%");
		percentValues[slot] = ((short) percent);
	}

	public final void paint(Graphics graphics) {
		// Bit 2 of the slot's input flags gates all drawing.
		if ((Input.flags[index] & 2) == 0) {
			return;
		}
		if (active[index]) {
			if (Canvas2.currentCache == null) {
				return;
			}
			if (labelWidths[index] <= 0) {
				if (Canvas2.currentCache != null) {
					TextFont font = Canvas2.getFont(
							(THJava.instance.getCanvas().height <= 150) ? 1 : 2, false);
					labelWidths[index] = (font
							.measureBytes(TextFont
									.toUtf8Bytes(Strings
											.get(150))));
				}
			}
			try {
				// Bounds are refreshed on every paint; if this throws, the previous bounds are
				// used.
				updateBounds();
			} catch (Exception exception) {
			}
			lastPercent[index] = (percentValues[index]);
			graphics.setColor(0);
			graphics
					.drawRect(barX, barY, barWidth - 1, barHeight - 1);
			graphics.setColor(16777215);
			graphics.fillRect(barX + 1, barY + 1,
					barWidth - 2, barHeight - 2);
			graphics.setColor(3368652);
			graphics.fillRect(barX + 1, barY + 1,
					fillWidths[index] - 2, barHeight - 2);
			TextFont font;
			int textWidth = (font = Canvas2.getFont(
					(THJava.instance.getCanvas().height <= 150) ? 1 : 2, false))
					.measureBytes(TextFont
							.toUtf8Bytes(labels[index]));
			// Space left beside the percent label; the caption is drawn only if it is wider than
			// the caption.
			int freeWidth = barWidth - textWidth;
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			graphics.setColor(0);
			font.drawString(graphics, labels[index], barX
					+ barWidth - textWidth - 10, (barY + 3)
					+ font.getAscent());
			graphics.setColor(16777215);
			// Draw the caption twice: light over the filled part, dark over the rest
			graphics.setClip(barX + 1, barY + 1,
					fillWidths[index] - 2, barHeight - 2);
			if (freeWidth > labelWidths[index]) {
				int textX;
				// Centres the caption in the free width, so freeWidth 120 and a caption of 60 give
				// barX + 30. If the caption would reach the end of the free width, it starts at
				// barX instead.
				if ((textX = barX + (freeWidth - labelWidths[index] >> 1)) + labelWidths[index] >= barX
						+ freeWidth) {
					textX = barX;
				}
				font.drawString(graphics, Strings
						.get(150), textX, (barY + 3)
						+ font.getAscent());
				graphics.setColor(0);
				// The second pass clips to the unfilled area right of the fill and draws in black.
				graphics.setClip(barX + fillWidths[index] - 1, barY
						+ 1, barWidth - fillWidths[index], barHeight - 2);
				font.drawString(graphics, Strings.
						get(150), textX, (barY + 3)
						+ font.getAscent());
			}
			// Restores the caller's clip so later painting is not confined to the bar.
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bj");
		labelWidths = new int[THJava.sessionSlots];
		active = new boolean[THJava.sessionSlots];
	}

	public static void staticSuperCleaningRoutine() {
		labelWidths = null;
		active = null;
	}
}
