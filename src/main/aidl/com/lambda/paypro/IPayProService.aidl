package com.lambda.paypro;

interface IPayProService {
    void run(int timeout, String action, String payload, IPayProListener listener);
}
