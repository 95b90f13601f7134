package com.jaldetor

import org.json.JSONObject

/** An API error identified by its `kind`, with optional status and response data. */
class ApiException(val kind: String, val status: Int = 0, val data: JSONObject? = null)
    : Exception(kind)
