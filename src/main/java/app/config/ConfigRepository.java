/*
 * Loads the sensor configuration list from the cloud API, keeps it in a static field, and saves it
 * as JSON in preferences so a later failed load can fall back to the saved copy. loadConfigAsync
 * starts a thread running ConfigLoadTask, which calls loadConfig and, when that fails, fills
 * fallbackConfig from the saved JSON. getSensorConfig prefers the live value over the fallback.
 * Rule configs are a separate static map that callers set and read.
 */
package app.config;

import android.text.TextUtils;
import android.util.Log;

import com.ralranix.iot.dm.app.data.DeviceRuleConfigBean;
import com.ralranix.iot.dm.app.data.SensorConfigListBean;

import app.net.api.CloudApiClient;
import app.prefs.PreferenceStore;
import app.util.JsonUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class ConfigRepository {

    public static final ConfigRepository INSTANCE = new ConfigRepository();

    public static SensorConfigListBean sensorConfig;

    public static Map<String, ? extends List<DeviceRuleConfigBean>> ruleConfigs;

    public static SensorConfigListBean fallbackConfig;

    private ConfigRepository() {
    }

    public static void loadConfig() throws IOException {
        if (sensorConfig != null)
            return;

        Log.i("CYC", "asyncLoadConfig===========");
        // Blocks the calling thread for the request. A null body leaves sensorConfig null, so the
        // next call tries again.
        sensorConfig = CloudApiClient.instance.getApi().getSensorConfigList().execute().body();
        if (sensorConfig == null)
            throw new IOException("empty config response");

        String json = JsonUtil.INSTANCE.getGsonDefault().toJson(sensorConfig);
        PreferenceStore.INSTANCE.putString("configJson", json);
    }

    public static SensorConfigListBean getSensorConfig() {
        SensorConfigListBean config = sensorConfig;
        if (config == null)
            config = fallbackConfig;
        // Throws when neither a network load nor the saved JSON has produced a config.
        if (config == null)
            throw new NullPointerException();
        return config;
    }

    public static Map<String, List<DeviceRuleConfigBean>> getRuleConfigs() {
        return (Map<String, List<DeviceRuleConfigBean>>) ruleConfigs;
    }

    public static void setRuleConfigs(Map<String, ? extends List<DeviceRuleConfigBean>> ruleConfig) {

        ruleConfigs = ruleConfig;
    }

    public static synchronized void loadConfigAsync() {

        if (sensorConfig != null)
            return;

        new Thread(ConfigLoadTask.INSTANCE).start();
    }

    /**
     * 获取传感器配置信息
     */
    public static final class ConfigLoadTask implements Runnable {

        public static final ConfigLoadTask INSTANCE = new ConfigLoadTask();

        @Override
        public final void run() {
            int count = 0;
            while (true) {
                try {
                    ConfigRepository.INSTANCE.loadConfig();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    ConfigRepository repo = ConfigRepository.INSTANCE;
                    // fall back to the last cached JSON when the request fails
                    if (repo.fallbackConfig == null) {
                        String json = PreferenceStore.INSTANCE.getString("configJson", null);
                        // If no JSON was ever saved, the loop stops after the first failure
                        // without trying again.
                        if (json == null)
                            break;

                        if (!TextUtils.isEmpty(json))
                            repo.fallbackConfig = JsonUtil.INSTANCE.getGsonDefault().fromJson(json, SensorConfigListBean.class);
                    }

                    // count starts at 0. The first failure makes it 1 and loops for a second
                    // attempt; the second makes it 2 and stops, so there are at most two requests.
                    if (++count < 2)
                        continue;
                    break;
                }
            }
        }
    }
}
