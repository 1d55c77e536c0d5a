/*
 * Retrieves exchange rates from ExchangeRateProvider on a RoboSpice worker thread; the request
 * takes no inputs, so each run asks the same question.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.model.ExchangeRate;
import kg.mobileapps.baraktar.tasks.ExchangeRateProvider;

public class ExchangeRateRequest extends SpiceRequest<ExchangeRate> {

    public ExchangeRateRequest() {
        super(ExchangeRate.class);
    }

    @Override
    public ExchangeRate loadDataFromNetwork() throws Exception {
        return ExchangeRateProvider.getExchangeRate();
    }
}
