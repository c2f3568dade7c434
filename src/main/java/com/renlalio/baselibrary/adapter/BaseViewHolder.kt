/*
 * Gives RecyclerView rows two setters that look up a child view by id on each call and set its
 * image resource or text, with nothing cached between binds.
 */
package com.renlalio.baselibrary.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setImage(@IdRes id: Int, @DrawableRes resId: Int) {
        itemView.findViewById<ImageView>(id).setImageResource(resId)
    }

    fun setText(@IdRes id: Int, text: CharSequence?) {
        itemView.findViewById<TextView>(id).text = text
    }
}
