/*
 * Builds an iText PdfPTable from a table element whose tr and td descendants form its rows and
 * cells. Cell settings cascade: the table's own attributes fill a default cell, and each row gets
 * a copy of it plus the row's attributes. Each td then gets a copy of its row's cell plus its own
 * attributes. Row and column counters, kept in fields across processRow and processColumn, decide
 * which cells get the outer border width.
 */
package jp.zalrevia.pdf;

import com.lowagie.text.pdf.PdfPTable;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class PdfTableWrapper {
	private PdfPTable table;
	private Element eleTable;
	private HashMap<String, String> hmValues;

	/**
	 * Both are set in getTable before any row is processed; processColumn compares the counters
	 * against them.
	 */
	private int intCols;
	private int intRows;

	/**
	 * intColCounter is the sum of the colspans placed so far in the current row; intRowCounter is
	 * 1-based and counts the rows begun.
	 */
	private int intColCounter;
	private int intRowCounter;

	/**
	 * Used for the outer edges when outer-border-width is absent.
	 */
	private float fltOuterBorderWidth = 1.0f;

	public void setElement(Element element) {
		eleTable = element;
	}

	void setValues(HashMap<String, String> values) {
		hmValues = values;
	}

	PdfPTable getTable() throws Exception {
		String strAttr;
		int intCols = 1;
		strAttr = eleTable.getAttribute("cols");
		if (!strAttr.equals("")) {
			intCols = Integer.parseInt(strAttr);
			table = new PdfPTable(intCols);
			this.intCols = intCols;
		} else {
			throw new Exception("table タグ内で cols 属性が指定されていません。");
		}
		// カレントテーブルへのセルの幅とパーセンテージを設定
		float[] aryFltWidths = new float[intCols];
		// Widths are relative weights separated by single spaces. Fewer numbers than cols, or a
		// value that is not a number, raises the message below, while extra numbers are ignored.
		strAttr = eleTable.getAttribute("widths");
		if (!strAttr.equals("")) {
			String[] aryStrWidths = strAttr.split(" ");
			try {
				for (int i = 0; i < intCols; i++) {
					aryFltWidths[i] = Float.parseFloat(aryStrWidths[i]);
				}
			} catch (Exception e) {
				throw new Exception(
						"widths 属性の指定が違います。値をスペースで区切って指定してください。");
			}
			table.setWidths(aryFltWidths);
		} else {
			throw new Exception("table タグ内で widths 属性が指定されていません。");
		}
		float fltTotalWidth = 100f;
		strAttr = eleTable.getAttribute("total-width");
		// Only a value ending in % is read, e.g. "80%" gives 80; any other form keeps 100.
		if (!strAttr.equals("") && strAttr.endsWith("%")) {
			fltTotalWidth = Float.parseFloat(strAttr.substring(0,
					strAttr.length() - 1));
		}
		table.setWidthPercentage(fltTotalWidth);

		strAttr = eleTable.getAttribute("outer-border-width");
		if (!strAttr.equals("")) {
			fltOuterBorderWidth = PdfUtil.getSize(strAttr);
		}
		strAttr = eleTable.getAttribute("margin-top");
		if (!strAttr.equals("")) {
			table.setSpacingBefore(PdfUtil.getSize(strAttr));
		}
		strAttr = eleTable.getAttribute("margin-bottom");
		if (!strAttr.equals("")) {
			table.setSpacingAfter(PdfUtil.getSize(strAttr));
		}

		PdfCellWrapper cellTableDefault = new PdfCellWrapper();
		// The table element's attributes also act as cell defaults; names PdfCellWrapper does not
		// know, such as cols or widths, are skipped there.
		cellTableDefault.setAttributes(eleTable.getAttributes());

		NodeList nlRow = eleTable.getElementsByTagName("tr");
		intRows = nlRow.getLength();
		intRowCounter = 0;

		for (int i = 0; i < intRows; i++) {
			// A fresh copy per row keeps one row's attributes from leaking into the next.
			PdfCellWrapper cellRowDefault = cellTableDefault.getCopy();
			processRow((Element) nlRow.item(i), cellRowDefault);
		}
		return table;
	}

	void processRow(Element eleRow, PdfCellWrapper cellRowDefault)
			throws Exception {
		// Rowの解析 個別の属性を取得
		cellRowDefault.setAttributes(eleRow.getAttributes());

		NodeList nlColumn = eleRow.getElementsByTagName("td");
		intRowCounter++;
		intColCounter = 0;
		for (int i = 0; i < nlColumn.getLength(); i++) {
			// PdfCellWrapperを作成 テーブル行の属性が取得済み
			PdfCellWrapper cellColumnDefault = cellRowDefault.getCopy();
			processColumn((Element) nlColumn.item(i), cellColumnDefault);
		}
	}

	void processColumn(Element eleColumn, PdfCellWrapper cell) throws Exception {
		// Columnの解析 個別の属性を取得
		cell.setAttributes(eleColumn.getAttributes());

		String strAttr = eleColumn.getAttribute("colspan");
		int intColspan = 1;
		if (!strAttr.equals("")) {
			intColspan = Integer.parseInt(strAttr);
			cell.setColspan(intColspan);
		}

		// With cols=3 and a row of colspan 2 then 1, the first cell sees counter 0 and gets the
		// left edge, and the counter becomes 2. The second cell raises it to 3, which equals cols,
		// so it gets the right edge.
		if (intColCounter == 0) {
			cell.setBorderWidthLeft(fltOuterBorderWidth);
		}
		this.intColCounter += intColspan;

		if (intColCounter == this.intCols) {
			cell.setBorderWidthRight(fltOuterBorderWidth);
		}
		// The first and last tr, counted across the whole table, get the top and bottom edges.
		if (intRowCounter == 1) {
			cell.setBorderWidthTop(fltOuterBorderWidth);
		}
		if (intRowCounter == this.intRows) {
			cell.setBorderWidthBottom(fltOuterBorderWidth);
		}

		// セルの文字列を取得 テキストは置き換え可能
		String strContent = eleColumn.getTextContent();
		// 置き換え可能な文字列がある場合は置き換え
		strAttr = eleColumn.getAttribute("id");
		// A td whose id is a key in the value map shows the mapped value instead of its own text;
		// a missing key or a null map leaves the text as it is.
		if (!strAttr.equals("")) {
			if (hmValues != null) {
				String strValue = hmValues.get(strAttr);
				if (strValue != null) {
					strContent = strValue;
				}
			}
		}
		cell.setString(strContent);

		// テーブルに セルを追加
		table.addCell(cell);
	}
}
