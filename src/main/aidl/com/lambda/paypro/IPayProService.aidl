package com.lambda.paypro;

import com.lambda.paypro.IPayProListener;

interface IPayProService {
    void run(int timeout, String action, String payload, IPayProListener listener);
}
