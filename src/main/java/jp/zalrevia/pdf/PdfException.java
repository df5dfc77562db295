/*
 * Checked exception that carries only a message, handed to Exception.
 */
package jp.zalrevia.pdf;

public class PdfException extends Exception {
	public PdfException(String message){
		super(message);
	}
}
