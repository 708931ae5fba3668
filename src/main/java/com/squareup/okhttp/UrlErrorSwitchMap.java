/*
 * Holds a lookup table from HttpUrl.Builder.ParseResult ordinals to case numbers one through five,
 * filled once when the class is initialized.
 */
package com.squareup.okhttp;

// Maps each parse result to its case index in a switch
class UrlErrorSwitchMap
{
	/**
	 * Sized to the number of ParseResult constants, so any constant not assigned below keeps the
	 * default 0.
	 */
	static final int[] $SwitchMap$com$squareup$okhttp$HttpUrl$Builder$ParseResult = new int[HttpUrl.Builder.ParseResult.values().length];

	static
	{
		// Each assignment has its own try, so a NoSuchFieldError for one constant leaves only that
		// slot at 0 and the others still fill.
		try
		{
			$SwitchMap$com$squareup$okhttp$HttpUrl$Builder$ParseResult[HttpUrl.Builder.ParseResult.SUCCESS.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$squareup$okhttp$HttpUrl$Builder$ParseResult[HttpUrl.Builder.ParseResult.INVALID_HOST.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$squareup$okhttp$HttpUrl$Builder$ParseResult[HttpUrl.Builder.ParseResult.UNSUPPORTED_SCHEME.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$squareup$okhttp$HttpUrl$Builder$ParseResult[HttpUrl.Builder.ParseResult.MISSING_SCHEME.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$squareup$okhttp$HttpUrl$Builder$ParseResult[HttpUrl.Builder.ParseResult.INVALID_PORT.ordinal()] = 5;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
