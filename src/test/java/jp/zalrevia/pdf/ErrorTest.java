package jp.zalrevia.pdf;

import static jp.zalrevia.pdf.TestPdf.make;
import static jp.zalrevia.pdf.TestPdf.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ErrorTest {
	static final String CELL = "<tr><td id=\"c\">x</td></tr>";

	static void fails(String message, Executable executable) {
		String actual = assertThrows(Exception.class, executable).getMessage();
		assertTrue(actual.startsWith(message), actual);
	}

	static void page(Function<OutputStream, PdfLayout> layout, String template) throws Exception {
		make(layout, "<template>" + template + "</template>", pdf -> pdf.addPage());
	}

	@Test
	void templatesThatTheLayoutsRefuse() {
		fails("cols not specified", () -> page(TableLayout::new, "<table>" + CELL + "</table>"));
		fails("cols not specified", () -> page(TableBuilder::new, "<table>" + CELL + "</table>"));
		fails("bad table-align:middle", () -> page(TableLayout::new, "<table cols=\"1\" table-align=\"middle\">" + CELL + "</table>"));
		fails("bad table-align:middle", () -> page(TableBuilder::new, "<table cols=\"1\" table-align=\"middle\">" + CELL + "</table>"));
		fails("left and top must be set", () -> page(TableLayout::new, "<table cols=\"1\" position=\"absolute\" left=\"1mm\">" + CELL + "</table>"));
		fails("left and top must be set", () -> page(TableBuilder::new, "<table cols=\"1\" position=\"absolute\" top=\"1mm\">" + CELL + "</table>"));
		fails("more than one page elements found", () -> page(TableLayout::new, "<page/><page/>"));
		fails("only one pdf can be included.", () -> page(TableLayout::new, "<pdf src=\"a.pdf\"/><pdf src=\"b.pdf\"/>"));
		fails("not supported document size:1mm 2mm 3mm", () -> make(TableLayout::new, "<t size=\"1mm 2mm 3mm\"/>", pdf -> {}));
	}

	@Test
	void dataForAnIdThatTheTemplateLacks() {
		fails("id not found:nope", () -> make(TableLayout::new, "<t><table cols=\"1\">" + CELL + "</table></t>", pdf -> {
			pdf.setData("nope", "v");
			pdf.addPage();
		}));
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("nope", "v");
		fails("id not found:nope", () -> make(ParagraphLayout::new, "<t><p id=\"c\">x</p></t>", pdf -> pdf.addPage(data)));
	}

	@Test
	void fontsThatCannotBeFound() {
		FontManager.setDefaultFontPath(null);
		fails("Font Path not set", () -> page(ParagraphLayout::new, "<font family=\"f\" file=\"f.ttf\"/>"));
		fails("font-family not found:nope", () -> page(ParagraphLayout::new, "<p font-family=\"nope\">x</p>"));
	}

	@Test
	void sizesColorsAndPageSizesThatUtilRefuses() {
		fails("size format error:10px", () -> Util.getSize("10px"));
		fails("not supported color:#GG0000", () -> Util.getColor("#GG0000"));
		fails("not supported document size:A9", () -> Util.getStandardSize("A9"));
	}

	@Test
	void estimateTemplatesThatPdfDocumentWrapperRefuses() {
		fails("size format error", () -> PdfUtil.getSize("1in"));
		fails("align not match", () -> PdfUtil.getAlign("justify"));
		fails("font family name not match;", () -> wrapper("<table cols=\"1\" widths=\"1\"><tr><td font-family=\"Arial\">x</td></tr></table>"));
		fails("table タグ内で cols 属性が指定されていません。", () -> wrapper("<table widths=\"1\">" + CELL + "</table>"));
		fails("table タグ内で widths 属性が指定されていません。", () -> wrapper("<table cols=\"1\">" + CELL + "</table>"));
	}

	static void wrapper(String tables) throws Exception {
		PdfDocumentWrapper wrapper = new PdfDocumentWrapper();
		wrapper.setElement(xml("<document size=\"A4P\">" + tables + "</document>"));
		wrapper.setOutputStream(new ByteArrayOutputStream());
		wrapper.process();
	}

	@Test
	void closeTurnsAFailingStreamIntoPdfException() throws Exception {
		boolean[] broken = { false };
		TableLayout layout = new TableLayout(new OutputStream() {
			public void write(int b) throws IOException {
				if (broken[0]) {
					throw new IOException("disk full");
				}
			}
		});
		layout.setTemplate(xml("<t><table cols=\"1\">" + CELL + "</table></t>"));
		layout.addPage();
		broken[0] = true;
		assertEquals("disk full", assertThrows(PdfException.class, () -> layout.close()).getMessage());
	}
}
