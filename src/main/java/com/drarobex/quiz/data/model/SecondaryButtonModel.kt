/*
 * Text and action for a button, both optional and null when absent, keyed for Gson.
 */
package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

data class SecondaryButtonModel( @SerializedName("text")
                                 var text: String?=null,
                                 @SerializedName("action")
                                 var action: String?=null)
