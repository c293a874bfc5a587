/*
 * Shows cities as search result rows. Filtering runs through CityFilter: performFiltering runs off
 * the main thread and asks cityFilter for matches near userLocation, and publishResults then
 * replaces filteredCityList on the main thread and refreshes the list. getCount, getItem and
 * getView all read filteredCityList rather than the list given to the super constructor, so no
 * rows show until a filter pass has published.
 */
package coveragemap.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import meteor.test.and.grade.internet.connection.speed.R
import java.util.Locale
import model.City
import model.CityListFilter

class CityListAdapter(context: Context, val cityFilter: CityListFilter) : ArrayAdapter<City>(context, R.layout.search_view_result_row, cityFilter.cities) {

    /**
     * Held around each cityFilter.filter call, so two filtering passes never run that call at the
     * same time.
     */
    val lock = Any()
    val filteredCityList = ArrayList<City>()

    /**
     * Passed to every filter call. It stays at (0, 0) until a caller assigns the real position.
     */
    var userLocation = LatLng(0.0, 0.0)

    override fun getCount(): Int {
        return filteredCityList.size
    }

    /**
     * Inflates a row only when no recycled view is handed in; otherwise it rebinds the recycled
     * one.
     */
    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
        var view = view
        if (view == null) {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.search_view_result_row, viewGroup, false)
        }
        val cityNameTextView = view!!.findViewById<TextView>(R.id.cityNameTextView)
        val countryNameTextView = view.findViewById<TextView>(R.id.countryNameTextView)
        // i comes from the list view and is always below count, which is the size of
        // filteredCityList.
        val city = filteredCityList[i]
        cityNameTextView.text = city.name
        countryNameTextView.text = city.countryName
        // The last row has no divider; recycled rows get it back
        if (i == count - 1) {
            view.findViewById<View>(R.id.divider).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.divider).visibility = View.VISIBLE
        }
        return view
    }

    override fun getFilter(): Filter {
        return CityFilter()
    }

    /**
     * Reads the filtered list, so an index out of range throws instead of returning null.
     */
    override fun getItem(i: Int): City? {
        return filteredCityList[i]
    }

    inner class CityFilter : Filter() {
        /**
         * Gives the city name as the text for a chosen result; obj must be a City or the cast
         * throws.
         */
        override fun convertResultToString(obj: Any?): CharSequence {
            return (obj as City).name
        }

        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            // Normalises the query, so "  Paris " becomes "paris". A null constraint becomes the
            // text "null", because Kotlin's toString on null returns that string.
            val query = charSequence.toString().lowercase(Locale.US).trim()
            val newCityList = ArrayList<City>()
            synchronized(lock) {
                newCityList.addAll(cityFilter.filter(query, userLocation))
            }
            val results = FilterResults()
            // Stores an ArrayList here, which publishResults casts back.
            results.values = newCityList
            results.count = newCityList.size
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            val size = results.count
            // Clears and refills the same list instance, so the adapter's reference to it stays
            // valid.
            filteredCityList.clear()
            filteredCityList.addAll(results.values as ArrayList<City>)
            notifyDataSetChanged()
        }
    }
}
