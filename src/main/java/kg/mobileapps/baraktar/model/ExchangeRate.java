/*
 * Keeps one rate per currency in a map; setting a currency again replaces its earlier rate.
 */
package kg.mobileapps.baraktar.model;

import java.util.HashMap;
import java.util.Map;

public class ExchangeRate {

    private final Map<Currency, Double> innerMap = new HashMap<Currency, Double>();

    public void setExchangeRate(Currency currency, double exchange) {
        innerMap.put(currency, exchange);
    }

    /**
     * An unset currency gives 0.0 rather than failing, so callers cannot tell it apart from a
     * stored zero.
     */
    public double getExchangeRate(Currency currency) {
        if (innerMap.containsKey(currency)) return innerMap.get(currency);

        return 0.0;
    }

    public static enum Currency {
        USD, RUB, EUR, KZT, GBP
    }
}
