/*
 * Marks each entry of stations that equals a stored favorite, and returns the favorites list with
 * those entries swapped for the stations' own objects. For example, stations [A,B] and favorites
 * [B2,C], with B2 equal to B, give B marked and [B,C] returned.
 */
package com.torvotia.radyo.vendor.radio;

import android.content.Context;

import com.torvotia.radyo.favorites.FavoritesDbAdapter;
import com.torvotia.radyo.models.Station;

import java.util.ArrayList;

public class FavoriteStations {
	public static ArrayList<Station> markFavorites(ArrayList<Station> stations, Context context) {

		ArrayList<Station> favorites = new FavoritesDbAdapter(context).getStations();
		
		for(Station f : favorites) {
			int i = stations.indexOf(f);
			if(i != -1){
				stations.get(i).setFavorite(true);
				favorites.set(favorites.indexOf(f), stations.get(i));
			}
		}
		
		return favorites;
	}
}
