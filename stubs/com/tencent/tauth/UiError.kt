// Stand-in for the QQ sign-in SDK (a sign-in service, not served here).
package com.tencent.tauth

class UiError(val errorCode: Int, val errorMessage: String?, val errorDetail: String?)
