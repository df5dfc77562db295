import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import jp.zalrevia.pdf.ParagraphLayout;
import jp.zalrevia.pdf.TableBuilder;
import jp.zalrevia.pdf.TableLayout;

/**
 * ライブラリの使用例。実行フォルダのテンプレートから PDF を3つ作成する。
 */
class Example {
	public static void main(String[] args) throws Exception {
		// TableLayout: ページごとにデータを設定して2ページ
		TableLayout table = new TableLayout(new FileOutputStream("example-table.pdf"));
		table.setTemplateFile(new File("example-table.xml"));
		// The page and page-header writers exist only after setTemplateFile reads a template that
		// has those elements, so these setters must follow it.
		table.setPageNumber(1);
		table.setPageHeaderText("見積一覧");
		table.setData("item", "商品1");
		table.setData("amount", "￥100");
		table.addPage();
		// Data set for the first page stays in the layout, and these calls overwrite both keys
		// before the second page is added.
		table.setData("item", "商品2");
		table.setData("amount", "￥400");
		table.addPage();
		table.close();

		// ParagraphLayout: 流し込み、絶対位置、縦書きの段落
		ParagraphLayout paragraph = new ParagraphLayout(new FileOutputStream("example-paragraph.pdf"));
		paragraph.setTemplateFile(new File("example-paragraph.xml"));
		paragraph.setData("message", "ご注文ありがとうございました。商品は本日発送いたしました。");
		paragraph.addPage();
		paragraph.close();

		// TableBuilder: 同じ表のテンプレートをハッシュマップで埋める
		TableBuilder builder = new TableBuilder(new FileOutputStream("example-builder.pdf"));
		builder.setTemplateFile(new File("example-table.xml"));
		builder.setPageHeaderText("見積一覧");
		HashMap<String, String> map = new HashMap<>();
		map.put("item", "商品1");
		map.put("amount", "￥100");
		builder.addPage(map);
		builder.close();
	}
}
