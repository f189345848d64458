/*
 * Instantiable TypeToken subclass; JsonHelper.toMaps reads its type to guide Gson deserialization.
 */
package com.landaren.platform.utilities

import com.google.gson.reflect.TypeToken

class GsonTypeToken<T>: TypeToken<T>()
