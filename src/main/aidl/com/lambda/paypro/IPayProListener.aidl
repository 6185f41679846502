package com.lambda.paypro;

interface IPayProListener {
    void onResult(boolean succeed, String message, String result);
}
