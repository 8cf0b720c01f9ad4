/*
 * Builds the plain-text body of a catalog purchase email from the application's licensing objects
 * and the catalog dialog's forms. The constructor only stores references to these collaborators.
 * toString reads their values when it is called, so later edits to the forms appear in the text.
 * The body is a sequence of key=value lines separated by the shared newline string, with blank
 * lines between sections.
 */
package app.email;

import app.license.CreditCardPanel;
import app.license.HardwareInfo;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.Preferences;
import py3d.settings.AppConstants;

import java.sql.Date;
import java.text.DateFormat;

public class OrderEmail
{
	/**
	 * Used as the separator for every line of the body and passed to describe and toRecord so
	 * nested text uses the same separator; being public, static and non-final, changing it affects
	 * every instance.
	 */
	public static String newline = "\r\n";
	
	private LicenseManager customer;
	private Preferences license;	
	private CreditCardPanel billing;
	private CreditCardPanel shipping;
	private OrderController order;

	private CatalogDialog licenseInfo;
	
	/**
	 * Reads no form values; it only keeps the objects that toString queries later.
	 */
	public OrderEmail(Application app, CatalogDialog dialog)
	{
		customer = app.getUpdater();
		license   = app.getNetworkHandler();
		licenseInfo = dialog;
		
		billing   = dialog.getPaymentInfo();
		shipping  = dialog.getShipAddressForm();
		order     = dialog.getPurchaseState();
	}

	/**
	 * Uses the selected order item's getOwnerName when an item is selected, otherwise falls back
	 * to customer.buildComputerId(false).
	 */
	private String getSerialNumber()
	{
		OrderItem item = order.getSelectedItem();
		if (item != null)
			return item.getOwnerName();
		
		return customer.buildComputerId(false);
	}
	
	/** 
	 * Builds the order email body as a list of key=value lines.
	 */
	@Override
	public String toString()
	{        
		// Formats the current time in the default locale's full date style.
		DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
		StringBuffer mail = new StringBuffer();
		
		mail.append("header=Auto-generated email from 3D Application");
		mail.append(" submitted by {");
		mail.append(customer.getLicensingString("Name", "unnamed"));
		mail.append(") on (");
		mail.append(df.format(new Date(System.currentTimeMillis())));
		mail.append(")");
		mail.append(newline);
		mail.append(newline);
		mail.append("subject=3D Online Catalog Purchase");
		// The same flag is checked again below to add the shipping block, so the subject marker
		// and that block appear together.
		if (order.isShippingAlert())
			mail.append(" (SHIPPING ALERT!!!)");
		mail.append(newline);
		mail.append(newline);
		mail.append("licensee_name=");
		mail.append(customer.getLicensingString("Name", "unnamed"));
		mail.append(newline);
		mail.append("licensee_sn=");
		mail.append(getSerialNumber());
		mail.append(newline);
		mail.append("licensee_cid=");
		mail.append(HardwareInfo.getComputerId() + "." + AppConstants.getMajorVersionString());
		mail.append(newline);
		mail.append("licensee_account=");
		mail.append(license.getHomeAccount());
		mail.append(newline);
		mail.append("licensee_ver=");
		mail.append("07.02.04");
		mail.append(newline);
		mail.append(newline);
		mail.append("bill_name=");
		mail.append(billing.getFullName());
		mail.append(newline);
		mail.append("bill_address=");
		mail.append(billing.getAddress());
		mail.append(newline);
		mail.append("bill_city=");
		mail.append(billing.getCity());
		mail.append(newline);
		mail.append("bill_st=");
		mail.append(billing.getState());
		mail.append(newline);
		mail.append("bill_zip=");
		mail.append(billing.getZip());
		mail.append(newline);
		mail.append("bill_counry=");
		mail.append(billing.getCountryCode());
		mail.append(newline);
		mail.append("bill_phone=");
		mail.append(billing.getPhone());
		mail.append(newline);
		mail.append(newline);
		
		if (order.isShippingAlert())
		{
			mail.append(shipping.describe(newline));
			mail.append(newline);
		}
		
		// Numbering starts at one, so item 0 is written as product1=; the count is read again on
		// each pass.
		for (int i=0; i < order.getItemCount(); i++)
		{
			mail.append("product" +(i+1)+ "=");
			mail.append(order.getItem(i).toRecord(newline));
		}
		
		mail.append(newline);
		// Group name, code, count and purchase code go on one semicolon-joined line, followed by a
		// blank line.
		if (order.isPptOrder())
		{
			mail.append("details_PPT:GRP=");
			mail.append(licenseInfo.getGroupName());
			mail.append(";pswd:");
			mail.append(licenseInfo.getGroupCode());
			mail.append(";size:");
			mail.append(Integer.toString(licenseInfo.getGroupCount()));
			mail.append(";code:");
			mail.append(licenseInfo.getPurchaseState().getPptCode());            
			mail.append(newline);
			mail.append(newline);
		}
		// A fixed form identifier closes the body.
		mail.append("form=3D.CATALOG.01");
		mail.append(newline);

		return mail.toString();
	}
}
