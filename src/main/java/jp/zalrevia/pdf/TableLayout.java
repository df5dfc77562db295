/*
 * Renders every table element of the template on each page. For each table it builds an iText
 * PdfPTable from cols, widths, margins and alignment, copies the table and row attributes as
 * defaults, and fills cells from td elements. Cell values come from the page data and per-id
 * attribute overrides. Tables marked absolute are written at a fixed position on the direct
 * content; the others flow into the document. After all tables are done, every data key must match
 * some td id.
 */
package jp.zalrevia.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * テンプレートXML(table中心タグ)に従ってPDFを作成する。<br>
 * TableCellに対して明示的にサイズを指定できる。<br>
 */
public class TableLayout extends PdfLayout {

	/** テーブル指定 */
	HashMap<String, String> fTableDefault;

	/** 行指定 */
	HashMap<String, String> fRowDefault;

	/**
	 * 指定された「OutputStream」へXMLに従って「PdfPTable」を出力するオブジェクトを生成する。<br>
	 * @param pOutputStream 「OutputStream」
	 */
	public TableLayout(OutputStream pOutputStream) {
		// Only passes the stream to PdfLayout; setTemplate must still be called before addPage.
		super(pOutputStream);
	}

	/*
	 * テーブル作成・出力処理
	 */
	void process(HashMap<String, String> pData) throws DocumentException {
		// 表をチェックしながら出力を行う

		// 表要素
		NodeList oTables = fTemplate.getElementsByTagName("table");

		// フレームワークから動的生成したデータと静的テンプレートに書かれたIDをチェック用
		ArrayList<String> allData = new ArrayList<String>();

		// 表要素を順番に設定していく
		for (int tpos=0; tpos<oTables.getLength(); tpos++) {
			Element table = (Element)oTables.item(tpos);

			// 基本となる属性
			String col = table.getAttribute("cols");
			if (col.equals("")) {
				// cols is mandatory for every table and must parse as an integer.
				throw new IllegalStateException("cols not specified");
			}
			// 列数
			int cols = Integer.parseInt(col);

			// 空表
			PdfPTable pdfTable = new PdfPTable(cols);

			// 表全体の外枠罫線幅
			String outerBorderWidth = table.getAttribute("outer-border-width");
			if (!outerBorderWidth.equals("")) {
				// The outer border is drawn by a table event, which is attached only when
				// outer-border-width is given.
				DrawOuterBorder event = new DrawOuterBorder();
				event.setBorderWidth(Util.getSize(outerBorderWidth));
				pdfTable.setTableEvent(event);
			}
			float width = 0f;

			// 上マージン
			String spacingBefore = table.getAttribute("margin-top"); // 上の余白
			if (!spacingBefore.equals("")) {
				pdfTable.setSpacingBefore(Util.getSize(spacingBefore));
			}

			// 下の余白
			String spacingAfter = table.getAttribute("margin-bottom");
			if (!spacingAfter.equals("")) {
				pdfTable.setSpacingAfter(Util.getSize(spacingAfter));
			} else {
				// Tables get a 5mm gap below them by default; there is no default gap above.
				pdfTable.setSpacingAfter(Util.getSize("5mm"));
			}

			// 表全体の位置（行単位設定無視、テーブル単位のみ）
			String align = table.getAttribute("table-align");
			if (!align.equals("")) {
				if (align.equals("left")) {
					pdfTable.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_LEFT);
				} else if (align.equals("center")) {
					pdfTable.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
				} else if (align.equals("right")) {
					pdfTable.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_RIGHT);
				} else {
					throw new IllegalArgumentException("bad table-align:" + align);
				}
			}

			// 幅設定
			pdfTable.setLockedWidth(true);

			// 各列の横幅を算出
			String widths = table.getAttribute("widths");
			// With a locked width, the table width is absolute. widths gives one size per column,
			// and their sum becomes the table width, e.g. "30mm 70mm" for two columns; the count
			// must match cols or setWidths throws DocumentException. Without widths, the columns
			// share the width equally.
			if (!widths.equals("")) {
				String[] size = widths.split(" ");

				float[] pdfWidths = new float[size.length];

				for (int i=0; i<size.length; i++) {
					pdfWidths[i] = Util.getSize(size[i]);
					width = width + pdfWidths[i];
				}
				pdfTable.setWidths(pdfWidths);
			}

			// 幅設定(列幅指定なしの場合は左右余白を除いた用紙幅)
			if (width == 0) {
				// Falls back to the page width between the margins, so a table without widths
				// spans the text area.
				width = fDocument.getPageSize().getWidth() - fDocument.leftMargin() - fDocument.rightMargin();
			}
			pdfTable.setTotalWidth(width);

			// テーブル指定のタグ情報を保持
			fTableDefault = new HashMap<String, String>();
			NamedNodeMap tableAttributes = table.getAttributes();
			for (int ppos=0; ppos<tableAttributes.getLength(); ppos++) {
				Node attribute = tableAttributes.item(ppos);
				// fTableDefault and fRowDefault are rebuilt for every table and every row and
				// handed to each Cell, so a cell receives its own table's and row's attributes.
				fTableDefault.put(attribute.getNodeName(), attribute.getNodeValue());
			}

			// 行要素
			NodeList oRows = table.getElementsByTagName("tr");
			// getElementsByTagName also returns rows of any table nested inside this one, and the
			// outer loop visits nested tables as well.
			int rowCnt = oRows.getLength();
			for (int rpos=0; rpos<rowCnt; rpos++) {
				Element row = (Element)oRows.item(rpos);

				// 行指定のタグ情報を保持
				fRowDefault = new HashMap<String, String>();
				NamedNodeMap rowAttributes = row.getAttributes();
				for (int ppos=0; ppos<rowAttributes.getLength(); ppos++) {
					Node attribute = rowAttributes.item(ppos);
					fRowDefault.put(attribute.getNodeName(), attribute.getNodeValue());
				}

				// 列要素
				NodeList oTds = row.getElementsByTagName("td");
				int cellCnt = oTds.getLength();
				for (int cpos=0; cpos<cellCnt; cpos++) {
					Element td = (Element)oTds.item(cpos);
					String data = td.getTextContent();
					String id = td.getAttribute("id");
					if (!id.equals("")) {
						// Every td id is recorded for the final check, whether or not data was
						// supplied. Data for an id replaces the td text; without data, the
						// template text is kept.
						allData.add(id);
						String userData = pData.get(id);
						if (userData != null) {
							data = userData;
						}
						// フレームワークからセルに設定したい属性がある場合
						HashMap<String, String> attributes = fExtraAttributes.get(id);
						if (attributes != null) {
							// Overrides go on a copy so the template td stays unchanged for later
							// pages.
							td = (Element)td.cloneNode(true); // テンプレートは書き換えない
							for (Map.Entry<String, String> entry : attributes.entrySet()) {
								td.setAttribute(entry.getKey(), entry.getValue());
							}
						}
					}

					// セル作成
					Cell cell = new Cell();
					cell.setTableDefault(fTableDefault);
					cell.setRowDefault(fRowDefault);

					// セルの結合指定
					int colspan = 1;
					String span = td.getAttribute("colspan");
					if (!span.equals("")) {
						colspan = Integer.parseInt(span);
						cell.setColspan(colspan);
					}
					int rowspan = 1;
					span = td.getAttribute("rowspan");
					if (!span.equals("")) {
						rowspan = Integer.parseInt(span);
						cell.setRowspan(rowspan);
					}

					// 設定データ格納
					cell.setAttributes(td);
					cell.setContent(data);
					// Cells fill the table left to right and wrap after cols columns, counting
					// colspan and rowspan; tr elements only supply row attributes and do not force
					// a row break.
					pdfTable.addCell(cell);
				}
			}

			// 配置位置
			if (table.getAttribute("position").equals("absolute")) {
				float top = 0.0f;
				float left = 0.0f;

				// 左上座標で指定されることが前提
				if (table.getAttribute("left").equals("") || table.getAttribute("top").equals("")) {
					throw new IllegalArgumentException("left and top must be set for absolute position table");
				}

				// writeSelectedRows takes the top edge, so y = page height - top. Rows 0 to -1
				// mean all rows, drawn on the foreground layer outside the document flow.
				top = Util.getSize(table.getAttribute("top"));
				left = Util.getSize(table.getAttribute("left"));

				// 上端のY座標を下からの位置に変換して指定
				pdfTable.writeSelectedRows(0, -1, left, fDocument.getPageSize().getHeight() - top, fDirectContent);
			} else {
				// 表の出力(ドキュメントの流れに沿って配置)
				fDocument.add(pdfTable);
			}
		}

		// 全ての表に設定すべきデータが設定されているかチェック
		for (String key : pData.keySet()) {
			// Any data key without a matching td id is rejected, e.g. data meant for an img id.
			// This check runs only after the tables have already been added to the page.
			if (!allData.contains(key)) {
				throw new IllegalArgumentException("id not found:" + key);
			}
		}
	}
}
