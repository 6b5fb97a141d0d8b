package com.vallavio.android.flashcards;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * 主要要實作 method:
 * 1. getPublicKey()，回傳遊戲的公鑰
 * 2. getSALT()，以便辨識與加密的鑰匙片斷值
 * 3. getAlarmReceiverClassName()，Alarm Receiver 的類別名稱
 *
 * Service 所提供的功能是開始下載或是將進度資訊等告訴使用者
 */
public class XDownloaderService extends DownloaderService {
    private static final byte[] SALT = new byte[] {0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0,
            0, 0};

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    /**
     * 要放置 Receiver 實作類別的名稱
     * @return 類別名稱
     */
    @Override
    public String getAlarmReceiverClassName() {
        // The downloader looks up the alarm receiver by this class name, so renaming or moving the
        // receiver class changes the value returned.
        return XAlarmReceiver.class.getName();
    }

    /**
     * 這裡放置 RSA 公鑰
     */
    @Override
    public String getPublicKey() {
        return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }

}
