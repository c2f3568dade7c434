/*
 * Inflates item_cat_dog_voice for each animal and fills in its image and name, after the base
 * adapter has set the play animation and click. AD_TYPE rows get the wrapper from getAdView.
 */
package com.valrobex.gouyu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.valrobex.gouyu.R
import com.valrobex.gouyu.bean.AnimalBean
import com.renlalio.baselibrary.adapter.BaseViewHolder

/**
 * 动物列表适配器
 */
class CatDogAdapter(list:List<AnimalBean>):AnimalAdapter(list) {

    override fun onBindViewHolder(holder: BaseViewHolder, position:Int) {
        //防止位置不正确导致设置动画不正确的问题
        if(position>=listData.size)return
        // The ad position is filtered out before super, since only data rows have a bean and these
        // views.
        super.onBindViewHolder(holder, position)

        val bean=listData[position]

        holder.setImage(R.id.voiceImage,bean.img)
        holder.setText(R.id.voiceName,bean.name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // AD_TYPE comes from the base getItemViewType for the position after the data.
        if(viewType== AD_TYPE)return BaseViewHolder(getAdView(parent))
     return BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_cat_dog_voice,parent,false))
    }
}
