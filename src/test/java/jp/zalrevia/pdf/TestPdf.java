package jp.zalrevia.pdf;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.FilteredTextRenderListener;
import com.itextpdf.text.pdf.parser.LocationTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RegionTextRenderFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * テスト用: 文字列のテンプレートから PDF を作成し、iText 5 で読み出す。
 */
class TestPdf {
	interface Job {
		void run(PdfLayout layout) throws Exception;
	}

	static Element xml(String template) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(template))).getDocumentElement();
	}

	/** テンプレートを設定したレイアウトで job を実行し、閉じた PDF を返す */
	static PdfReader make(Function<OutputStream, PdfLayout> layout, String template, Job job) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfLayout pdf = layout.apply(out);
		pdf.setTemplate(xml(template));
		job.run(pdf);
		pdf.close();
		return new PdfReader(out.toByteArray());
	}

	static String text(PdfReader reader, int page) throws IOException {
		return PdfTextExtractor.getTextFromPage(reader, page);
	}

	/** ページ上の矩形 (pt、左下原点) の中の文字列 */
	static String textIn(PdfReader reader, int page, float llx, float lly, float urx, float ury) throws IOException {
		return PdfTextExtractor.getTextFromPage(reader, page, new FilteredTextRenderListener(
				new LocationTextExtractionStrategy(), new RegionTextRenderFilter(new Rectangle(llx, lly, urx, ury)))).trim();
	}

	static String content(PdfReader reader, int page) throws IOException {
		return new String(reader.getPageContent(page), StandardCharsets.ISO_8859_1);
	}

	/** ページが使うフォントの BaseFont 名 */
	static String fonts(PdfReader reader, int page) {
		PdfDictionary fonts = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.FONT);
		StringBuilder names = new StringBuilder();
		for (PdfName key : fonts.getKeys()) {
			names.append(fonts.getAsDict(key).getAsName(PdfName.BASEFONT)).append(' ');
		}
		return names.toString();
	}

	/** ページ内容の線分 {x1, y1, x2, y2, 線幅} (m, l, w 演算子から) */
	static List<float[]> segments(PdfReader reader, int page) throws IOException {
		List<float[]> segments = new ArrayList<float[]>();
		List<Float> operands = new ArrayList<Float>();
		float width = 1, x = 0, y = 0;
		for (String token : content(reader, page).split("\\s+")) {
			int n = operands.size();
			if (token.equals("w")) {
				width = operands.get(n - 1);
			} else if (token.equals("m")) {
				x = operands.get(n - 2);
				y = operands.get(n - 1);
			} else if (token.equals("l")) {
				segments.add(new float[] { x, y, x = operands.get(n - 2), y = operands.get(n - 1), width });
			}
			if (token.matches("-?[0-9.]+")) {
				operands.add(Float.parseFloat(token));
			} else {
				operands.clear();
			}
		}
		return segments;
	}
}
