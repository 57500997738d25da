/*
 * Gson type token that keeps the ArrayList<PopBean> element type past generic erasure.
 */
package com.fennovia.home.nav

import com.google.gson.reflect.TypeToken
import com.fennovia.data.model.PopBean
import java.util.ArrayList

class PopListTypeToken : TypeToken<ArrayList<PopBean>>()
