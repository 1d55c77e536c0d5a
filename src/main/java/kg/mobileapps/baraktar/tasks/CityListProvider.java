/*
 * Fetches the city list with Retrofit. Server maps cities() to a GET on /cities/list.json, and
 * getCities builds an adapter, creates the proxy, calls it on the current thread and wraps the
 * result in a CityList.
 */
package kg.mobileapps.baraktar.tasks;

import java.util.List;

import kg.mobileapps.baraktar.model.City;
import kg.mobileapps.baraktar.model.CityList;

import retrofit.RestAdapter;
import retrofit.http.GET;

public class CityListProvider {
	private static final String TAG = CityListProvider.class.getSimpleName();

	interface Server {
		@GET("/cities/list.json")
		public List<City> cities();
	}

	public static final CityList getCities() {
		RestAdapter restAdapter = new RestAdapter.Builder().setServer("http://api.example").build();
		Server repo = restAdapter.create(Server.class);
		List<City> list = repo.cities();
		return CityList.fromList(list);
	}

}
