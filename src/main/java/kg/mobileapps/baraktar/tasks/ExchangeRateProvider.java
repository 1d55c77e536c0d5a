/*
 * Reads an XML currency feed and fills an ExchangeRate with the rates for USD, EUR, RUB and GBP.
 * The document is fetched and parsed straight from the URL. For each currency, an XPath query
 * takes the first rate element after the symbol element whose text is that code. Network, parser
 * and XPath errors are logged and rethrown.
 */
package kg.mobileapps.baraktar.tasks;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.model.ExchangeRate;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ExchangeRateProvider {

	private static final String TAG = ExchangeRateProvider.class.getSimpleName();

	public static final ExchangeRate getExchangeRate() throws IOException, JSONException,
			ParserConfigurationException, XPathExpressionException, SAXException {
		try {
			String url = "http://www.cbu.uz/ru/section/rates/widget/xml";
			Ln.d(TAG, "Call web service " + url);

			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			domFactory.setNamespaceAware(true);
			// Entity references are kept as nodes instead of being replaced by their content.
			domFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			// parse(String) treats the argument as a URI, so this line performs the download.
			Document doc = builder.parse(url);

			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();

			// Each entry writes a different currency, so the unordered iteration of the HashSet
			// does not change the result.
			Set<CurrencyAndName> set = new HashSet<CurrencyAndName>();
			set.add(new CurrencyAndName("USD", ExchangeRate.Currency.USD));
			set.add(new CurrencyAndName("EUR", ExchangeRate.Currency.EUR));
			set.add(new CurrencyAndName("RUB", ExchangeRate.Currency.RUB));
			set.add(new CurrencyAndName("GBP", ExchangeRate.Currency.GBP));
			ExchangeRate result = new ExchangeRate();
			for (CurrencyAndName currency : set) {
				// For a feed containing a symbol element with text "USD" followed by a rate
				// element, this selects that rate element.
				XPathExpression expr = xpath.compile("/response/symbol[text()='" + currency.name
						+ "']/following-sibling::rate[1]");
				Node node = (Node) expr.evaluate(doc, XPathConstants.NODE);
				String value = node.getTextContent();
				// parseDouble expects a dot as the decimal separator; any other format throws
				// NumberFormatException, which none of the catches here handle.
				double v = Double.parseDouble(value);
				result.setExchangeRate(currency.currency, v);
			}
			return result;

		} catch (MalformedURLException e) {
			Ln.e(TAG, "Unable to create URL", e);
			throw e;
		} catch (IOException e) {
			Ln.e(TAG, "Unable to download content", e);
			throw e;
		} catch (ParserConfigurationException e) {
			Ln.e(TAG, "Unable to parse content as XML", e);
			throw e;
		} catch (XPathExpressionException e) {
			Ln.e(TAG, "Unable to parse content as XML", e);
			throw e;
		} catch (SAXException e) {
			Ln.e(TAG, "Unable to parse content as XML", e);
			throw e;
		}
	}

	/**
	 * Pairs the code text used in the XML with the ExchangeRate.Currency key it is stored under.
	 */
	static class CurrencyAndName {
		private final String name;
		private final ExchangeRate.Currency currency;

		CurrencyAndName(String n, ExchangeRate.Currency c) {
			name = n;
			currency = c;
		}
	}

}
