/*
 * Names the device management features by string key and gathers every key in functionKeys, in
 * declaration order from the Wiegand setting to the lock setting.
 */
package com.veltebex.topkeeper.constants;

import java.util.ArrayList;
import java.util.List;

public class FeatureKeys {

    /**
     * 韦根设置
     */
    public static String wiegandSettingKey = "wiegand_setting";

    /**
     * 卡片管理
     */
    public static String cardManageKey = "card_manage";

    /**
     * 卡片挂失
     */
    public static String cardLossKey = "card_loss";

    /**
     * 校时
     */
    public static String syncTimeKey = "sync_time";

    /**
     * 临时密码
     */
    public static String tempPwdKey = "temp_pwd";


    /**
     * 临时二维码
     */
    public static String tempQrcodeKey = "temp_qrcode";


    /**
     * 修改超级密码
     */
    public static String modifyPwdKey = "modify_pwd";

    /**
     * 清空数据
     */
    public static String clearDataKey = "clear_data";

    /**
     * 读取扇区密钥
     */
    public static String readSectionKeyKey = "read_sectionkey";

    /**
     * 锁参数设置
     */
    public static String lockSettingKey = "lock_setting";


    /**
     * 所有功能key列表
     */
    public static List<String> functionKeys = new ArrayList<String>() {
        {
            // Static initializers run in text order, so the key fields above are already set when
            // this anonymous ArrayList's initializer adds them. Moving the list above them would
            // fill it with nulls. Each entry keeps the string it got here, even if a key field is
            // reassigned later.
            add(wiegandSettingKey);
            add(cardManageKey);
            add(cardLossKey);
            add(syncTimeKey);
            add(tempPwdKey);
            add(tempQrcodeKey);
            add(modifyPwdKey);
            add(clearDataKey);
            add(readSectionKeyKey);
            add(lockSettingKey);
        }
    };
}
