/*
 * Binds to a PayPro service app, runs one action on it and passes a single typed result to the
 * callback. execute picks the service package from an optional bank suffix and binds.
 * onServiceConnected then sends timeout, action, payload and the listener, and onResult unbinds
 * and turns the JSON result into T through Gson and responseClass. Failed binds, disconnects, dead
 * or null bindings and remote exceptions unbind and report an Error. mService and mConnection are
 * per-instance state shared by these callbacks.
 */
package mn.lambda.paypro.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.lambda.paypro.IPayProListener
import com.lambda.paypro.IPayProService
import java.lang.reflect.Type

class PayProClient<T> (
    private val context: Context,
    private val timeout: Int,
    private val action: String,
    private val payload: String?,
    private val responseClass: Type,
    private val callback: (PayProResponse<T>) -> Unit
) {

    /**
     * Accepted package suffixes: the empty one for no bank, and .xac. execute rejects any other
     * suffix.
     */
    val postfixes = arrayOf("",".xac")

    private var mService: IPayProService? = null
    private val mPaymentListener: IPayProListener = object : IPayProListener.Stub() {

        // The service is unbound first. Then a succeed with a non-null result becomes Success
        // after parsing, a parse exception becomes Error with its message, and any other case
        // becomes Error with the service message or a default text.
        override fun onResult(succeed: Boolean, message: String?, result: String?) {
            unbindPayProService()
            Log.d("PayPro-SDK", "onResult: $succeed, [$message], [$result]")

            if (succeed) {
                if (result != null) {
                    try {
                        callback (PayProResponse.Success(interceptResponse(result, this@PayProClient.responseClass)))
                    } catch (ex: Exception) {
                        callback (PayProResponse.Error<T>(ex.message ?: "Хариу боловсруулахад алдаа гарлаа"))
                    }
                } else {
                    callback (PayProResponse.Error<T>(message ?: "Алдаа гарлаа"))
                }
            } else {
                callback (PayProResponse.Error<T>(message ?: "Алдаа гарлаа"))
            }
        }
    }

    fun execute(bank: String? = null) {
        // Example: bank "xac" gives ".xac" and package com.lambda.paypro.xac, while null gives ""
        // and com.lambda.paypro. Bank "abc" gives ".abc", which is not in postfixes, so it throws
        // before any binding.
        val postfix = if (bank == null) "" else ".$bank"
        if (postfixes.indexOf(postfix) == -1) {
            throw Exception("Invalid bank - [$bank]")
        }
        val intent = Intent()
        intent.action = "android.intent.action.PAYPRO.SERVICE"
        intent.setPackage("com.lambda.paypro$postfix")

        // Nothing is sent here. The request goes out only in onServiceConnected; a failed bind is
        // reported as an Error.
        val res = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
        Log.d("PayPro-SDK", "bind service--------------${res}" )
        if (!res) failWithSystemError()
    }

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            className: ComponentName,
            service: IBinder
        ) {
            // Wraps the binder in the IPayProService proxy. The run call hands over
            // mPaymentListener, whose onResult later delivers the outcome; a RemoteException
            // instead unbinds and reports Error here.
            mService = IPayProService.Stub.asInterface(service)
            Log.d("PayPro-SDK", "On service connected...")
            try {
                mService?.run(timeout, action, payload, mPaymentListener)
            } catch (e: RemoteException) {
                unbindPayProService()
                callback (PayProResponse.Error<T>(e.message ?: "Системийн алдаа"))
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            Log.d("PayPro-SDK", "on service disconnected")
            // Clears the proxy so nothing keeps calling a disconnected service before the error is
            // reported.
            mService = null
            failWithSystemError()
        }

        override fun onBindingDied(name: ComponentName?) {
            super.onBindingDied(name)
            Log.d("PayPro-SDK", "on binding died, $name")
            failWithSystemError()
        }

        override fun onNullBinding(name: ComponentName?) {
            super.onNullBinding(name)
            Log.d("PayPro-SDK", "on null binding, $name")
            failWithSystemError()
        }
    }

    private fun unbindPayProService() {
        context.unbindService(mConnection)
    }

    // Unbinding keeps a reconnect from rerunning the action.
    private fun failWithSystemError() {
        unbindPayProService()
        callback (PayProResponse.Error<T>("Системийн алдаа"))
    }

    /**
     Хариу сервис рүү json байдлаар буцаж ирэхийг байгаагаар хүлээж авна.
     Ямар ч байсан json-оос дахин json болон буцаахад generic талбарыг ангилна.
    **/
    private fun interceptResponse(result: String, responseClass : Type) : T {
        // Parses the text into a generic JsonElement, serializes it back and parses that as
        // responseClass, so responseClass, not the erased T, fixes the runtime type. Invalid JSON
        // throws, and onResult reports that as Error.
        val gsonConverter = Gson()
        val objectFromJsonString = gsonConverter.fromJson(result, JsonElement::class.java)
        return gsonConverter.fromJson<T>(gsonConverter.toJson(objectFromJsonString), responseClass)
    }
}
