package com.renlalio.baselibrary.utils.permission

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.renlalio.baselibrary.R

class PermissionDialog(context: Context,private val toDo: ()->Unit) : Dialog(context, R.style.MyDialog){

    /**
     * If setMsg is never called, the message view is set to an empty string.
     */
    private var msgText: String = ""
    private var cancelText: String = "取消"
    private var confirmText: String = "去授权"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)

        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER

        val cancelBtn = findViewById<TextView>(R.id.cancelBtn)
        cancelBtn.text = cancelText

        val confirmBtn = findViewById<TextView>(R.id.confirmBtn)
        confirmBtn.text = confirmText

        val tvMsg = findViewById<TextView>(R.id.tv_msg)
        tvMsg.text = msgText

        findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            this.dismiss()
        }
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
            toDo()
            this.dismiss()
        }

    }

    /**
     * Returns this so calls can be chained, as in setMsg(msg).show().
     */
    fun setMsg(str: String):PermissionDialog{
        this.msgText = str
        return  this
    }

    fun setCancelText(str: String):PermissionDialog{
        this.cancelText = str
         return  this
    }

    fun setConfirmText(str: String):PermissionDialog{
        this.confirmText = str
         return  this
    }

}
