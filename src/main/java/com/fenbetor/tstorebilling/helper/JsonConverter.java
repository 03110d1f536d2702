package com.fenbetor.tstorebilling.helper;

/** The plug-in's name for the T store converter; the Gson one does the work. */
public class JsonConverter extends GsonConverter {
}
