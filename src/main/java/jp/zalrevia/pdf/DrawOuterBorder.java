/*
 * Table event that strokes one rectangle around the whole laid-out table, using its outermost
 * border positions.
 */
package jp.zalrevia.pdf;

import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPTableEvent;

/**
 * テーブルの外郭の罫線を設定する
 *
 */
class DrawOuterBorder implements PdfPTableEvent {
	/**
	 * -1 means unset, so the canvas keeps its current line width.
	 */
	float fWidth = -1;
	public void setBorderWidth(float width) {
		fWidth = width;
	}
	/**
	 * table作成後にコールバックされるのでテーブルの外郭を描画する
	 */
	public void tableLayout(PdfPTable table, float[][] widths, float[] heights,
			int headerRows, int rowStart, PdfContentByte[] canvases) {
		float[] width = widths[0];

		// The first and last column borders of the first row, and the first and last row borders,
		// give the rectangle's corners.
		float startX = width[0];
		float endX = width[width.length - 1];
		float startY = heights[0];
		float endY = heights[heights.length - 1];
		PdfContentByte canvas = canvases[PdfPTable.LINECANVAS];
		if (fWidth != -1) {
			canvas.setLineWidth(fWidth);

		}
		canvas.rectangle(startX, startY, endX - startX, endY - startY);
		canvas.stroke();
		canvas.resetRGBColorStroke();
	}
}
