package com.ixsano.hurricane.app.gridimport;

import java.util.Locale;

/**
 * Texts of the import tool. The keys are the English texts and no other language ships, so every
 * key is its own text.
 */
class L10n
{
	private static final L10n INSTANCE = new L10n();

	static L10n res()
	{
		return INSTANCE;
	}

	String get(Locale locale, String key)
	{
		return key;
	}
}
