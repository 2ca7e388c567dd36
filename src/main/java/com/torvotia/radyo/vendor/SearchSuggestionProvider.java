/*
 * Records recent search queries as suggestions; the authority given here must match the provider's
 * declared one.
 */
package com.torvotia.radyo.vendor;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider{

	public SearchSuggestionProvider() {
		super();
		setupSuggestions("com.torvotia.radyo.vendor.SearchSuggestionProvider", 
				SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
	}
	
}
