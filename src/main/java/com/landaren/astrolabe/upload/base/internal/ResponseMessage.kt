package com.landaren.astrolabe.upload.base.internal

import okhttp3.Response

/**
 * The server's answer handed to a ResponseParser; its body can be read once.
 */
class ResponseMessage(val response: Response)
