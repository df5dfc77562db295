import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

/**
 * 見積書プログラム Test をプロジェクトのフォルダ (estimate.xml のある実行フォルダ) で起動する。
 */
class EstimateTest {
	@org.junit.jupiter.api.Test
	void writesTheEstimateFromEstimateXml() throws Exception {
		Test.main(new String[0]);

		PdfReader reader = new PdfReader("estimate.pdf");
		assertEquals(1, reader.getNumberOfPages());
		String text = PdfTextExtractor.getTextFromPage(reader, 1);
		for (String expected : new String[] { "見積書", "株式会社サンプル物産様", "商品2 200 2 400税別", "以下余白",
				"小計 ￥600", "消費税率 5%", "消費税 30", "630", "よろしくご検討ください。担当：山田" }) {
			assertTrue(text.contains(expected), expected + " not in:\n" + text);
		}
	}
}
