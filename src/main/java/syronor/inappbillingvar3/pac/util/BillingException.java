/*
 * Checked exception carrying an optional message; callers must catch or declare it.
 */
package syronor.inappbillingvar3.pac.util;

public class BillingException extends Exception {
	private static final long serialVersionUID = 1L;


	public BillingException()
	{
		super();
	}
	
	public BillingException( String exml )
	{
		super( exml );
	}
}
