/*
 * Shows a list of AnimalBean rows in a RecyclerView, with one optional ad row after the data when
 * adView is set. Whether a row's play icon animates depends on the companion selectorTag list of
 * ids, which binding checks for each row. Binding starts or stops that row's AnimationDrawable to
 * match the list. A click starts the animation and records the row in currentIndex, and callers
 * outside read that index to add or remove ids. Subclasses create the holders and use getAdView
 * for the ad row type, and in a grid the ad row spans the whole width.
 */
package com.valrobex.gouyu.adapter

import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrobex.gouyu.R
import com.valrobex.gouyu.bean.AnimalBean
import com.renlalio.baselibrary.adapter.BaseViewHolder

/**
 * 动物列表适配器
 */
abstract class AnimalAdapter(list:List<AnimalBean>):RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Because selectorTag sits in the companion, every adapter instance reads the same ids, and
     * callers add or remove ids and then refresh rows themselves.
     */
    companion object{

        //动画tag
        var selectorTag=ArrayList<Int>()

        //广告类型
        const val AD_TYPE=-1
    }


    //列表数据

    protected var listData=ArrayList<AnimalBean>(list)

    //点击事件监听
    var itemClickListener:((View,AnimalBean)->Unit)?=null

    //当前点击的item

    var currentIndex=0


    //广告视图

    var adView:ViewGroup?=null


    //根据position获取item的视图类型
    override fun getItemViewType(position: Int): Int {

        // Any position past the data is the ad row. Since getItemCount adds at most one, only
        // position listData.size gets AD_TYPE; for example, with 9 animals position 9 is the ad.
        if(position>=listData.size){
            return AD_TYPE
        }
        // The base adapter returns 0, so all data rows share one view type distinct from AD_TYPE.
        return super.getItemViewType(position)
    }


    /**
     * The early return skips the ad row, which has no AnimalBean and no playPausee view.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position:Int) {
        //防止位置不正确导致设置动画不正确的问题
        if(position>=listData.size)return


        //当前tag
        val id=listData[position].id

        //动画图标
        val playIcon=holder.itemView.findViewById<ImageView>(R.id.playPausee)

        //是否包含当前选中的tag,如果包含则开启播放动画

        if(selectorTag.contains(id)){
            playIcon.visibility=View.VISIBLE

            // The playPausee background must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            val animationDrawable= playIcon.background as AnimationDrawable
            if(!animationDrawable.isRunning){
                animationDrawable.start()
            }
        }else{//否则停止动画
            // INVISIBLE keeps the icon's space, so the row layout does not shift when the
            // animation stops.
            playIcon.visibility=View.INVISIBLE

            val animationDrawable= playIcon.background as AnimationDrawable
            if(animationDrawable.isRunning){
                animationDrawable.stop()
            }
        }


        //设置点击事件
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            // The listener is told first, then currentIndex is updated for later callbacks. The
            // animation starts here only when the id is not yet in selectorTag, and the click
            // itself never adds the id.
            override fun onClick(it: View?) {
                //点击监听不为空通知点击事件
                itemClickListener?.invoke(it!!,listData[position])
                //更新当前选择的item

                currentIndex=position


                //如果存在不是当前tag

                if(!selectorTag.contains(id)){
                    //显示动画效果
                    playIcon.visibility=View.VISIBLE

                    val animationDrawable= playIcon.background as AnimationDrawable
                    if(!animationDrawable.isRunning){
                        animationDrawable.start()
                    }

                }

            }
        })
    }

    /**
     * With 9 animals and an adView set, the count is 10, and the extra position becomes the
     * AD_TYPE row.
     */
    override fun getItemCount()= listData.size+(if(adView==null) 0 else 1)

    //获取广告视图

    protected fun getAdView(parent: ViewGroup):View{
        // With no ad, a bare empty View is returned so the holder still gets a view.
        val adView=adView?:return View(parent.context)
        val frameLayout= FrameLayout(parent.context)
        frameLayout.layoutParams=ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        //如果有父布局则先将广告从当前父布局中移除
        (adView.parent as? ViewGroup)?.removeAllViews()
        // A View can have only one parent, so the removal above lets the same adView be re-wrapped
        // each time an ad holder is created.
        frameLayout.addView(adView)
        // WRAP_CONTENT with center gravity centres the ad inside the full-width frame.
        adView.layoutParams= FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        (adView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
      return frameLayout
    }



    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        //如果当前布局是gridLayout需要单独设置广告占满一行
        val lm=recyclerView.layoutManager
        if(lm is GridLayoutManager){
            lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // With spanCount 3, the ad row takes all 3 cells and each animal row takes 1.
                    return if (getItemViewType(position) == AD_TYPE) {
                        lm.spanCount
                    } else {
                        1
                    }
                }
            }
        }
    }
}
