/*
 * Asset file names: the settings JSON parsed by AppCore.init and the text documents that the
 * document pages display.
 */
package app;

/**
 * assets 目录下随库发布的文件名。
 */
public class AdRules {
    public static final String SETTINGS_ASSET = "danji_settings.json";
    public static final String POLICY_ASSET = "danji_policy.txt";
    public static final String PRIVACY_ASSET = "danji_privacy.txt";
    public static final String AGREEMENT_ASSET = "danji_agreement.txt";
}
