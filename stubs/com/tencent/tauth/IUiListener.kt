// Stand-in for the QQ sign-in SDK (a sign-in service, not served here).
package com.tencent.tauth

interface IUiListener {
    fun onComplete(response: Any?)
    fun onCancel()
    fun onError(error: UiError?)
}
