/*
 * Stand-in of the Facebook SDK: a Graph answer, read through its JSON.
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * The SDK's GraphObject also has getProperty, setProperty and cast.
 */
public interface GraphObject {

	JSONObject getInnerJSONObject();
}
