/*
 * Parses estimate.xml into a DOM, gives its root element and an output stream to estimate.pdf to a
 * PDF wrapper, fills a string map of field values whose row keys carry index suffixes 0 to 3, then
 * sets the map and calls process.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.zalrevia.pdf.PdfDocumentWrapper;

import org.w3c.dom.Document;

class Test {
	/**
	 * Yen currency formatter, used here only for the total.
	 */
	static NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.JAPAN);
	public static void main(String[] args) throws Exception {
		File f = new File("estimate.xml");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = dbf.newDocumentBuilder().parse(f);
		PdfDocumentWrapper wrapper = new PdfDocumentWrapper();
		wrapper.setElement(doc.getDocumentElement());
		FileOutputStream fos = new FileOutputStream("estimate.pdf");
		wrapper.setOutputStream(fos);
		HashMap<String, String> map = new HashMap<>();
		map.put("client_name", "株式会社サンプル物産様");
		map.put("item0", "商品1");
		map.put("price0", "100");
		map.put("qty0", "1");
		map.put("amount0", "100");
		map.put("tax0", "税別");

		map.put("item1", "商品1");
		map.put("price1", "100");
		map.put("qty1", "1");
		map.put("amount1", "100");
		map.put("tax1", "税別");

		// Amount is price times quantity: 200 × 2 = 400.
		map.put("item2", "商品2");
		map.put("price2", "200");
		map.put("qty2", "2");
		map.put("amount2", "400");
		map.put("tax2", "税別");

		map.put("item3", "以下余白");
		// Sum is 100 + 100 + 400 = 600; tax 30 is 5% of 600; total is 600 + 30 = 630.
		map.put("sum", "￥600");
		map.put("tax", "30");
		map.put("tax_ratio", "5%");
		map.put("total", nf.format(630L));

		map.put("footer", "よろしくご検討ください。担当：山田");

		wrapper.setValues(map);
		wrapper.process();
	}
}
