/*
 * Produces policy or terms text by reading one of four raw resource files and filling in its
 * placeholders. The setters only store the color, account and type values and return this. create
 * reads them at call time, so the setters can run in any order, and create can be called
 * repeatedly, re-reading the file each time.
 */
package com.ixtafen.policy.builder

import android.content.Context
import androidx.annotation.IntDef

import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.util.PolicyColorUtil
import com.ixtafen.policy.util.PolicyFileUtil

class PolicyContentBuilder(private val context: Context){
    @ContentType
    private var type = PRIVACY_POLICY
    /**
     * This default has no alpha byte, unlike bgColor. How that renders depends on
     * PolicyColorUtil.transferColor.
     */
    private var textColor = 0x3D3D3D
    /**
     * 0xFFFFFFFF is a Long literal beyond Int range. toInt keeps the low 32 bits, giving -1, which
     * is opaque white in ARGB.
     */
    private var bgColor = 0xFFFFFFFF.toInt()
    private var account = EwPolicySDK.PolicyAccount.GP_IXTAFEN

    fun setTextColor(colorValue: Int): PolicyContentBuilder{
        textColor = colorValue
        return this
    }

    fun setBackgroundColor(colorValue: Int): PolicyContentBuilder{
        bgColor = colorValue
        return this
    }

    /**
     * 设置Eyewind账号品牌
     * */
    fun setPolicyAccount(account: EwPolicySDK.PolicyAccount): PolicyContentBuilder{
        this.account = account
        return this
    }

    /**
     * 内容类型
     * [PRIVACY_POLICY]-隐私政策（默认）
     * [TERMS_OF_SERVICE]-用户协议
     * */
    fun setContentType(@ContentType type: Int):PolicyContentBuilder{
        this.type = type
        return this
    }

    /**
     * 根据Eyewind账号品牌和类型返回相应的隐私条款内容
     * */
    fun create(): String{
        // The mainland China account ignores accountName, so its files get no [ixtafen]
        // substitution. A missing raw file becomes an empty string rather than an error. The color
        // placeholders are replaced after the branch, so they apply to all four files.
        return when{
            account == EwPolicySDK.PolicyAccount.MAINLAND_CHINA && type == PRIVACY_POLICY -> {
                PolicyFileUtil.readRawFile(context, R.raw.ew_policy_cn_policy) ?: ""
            }
            // Any type other than PRIVACY_POLICY, including values outside ContentType, gets the
            // terms file.
            account == EwPolicySDK.PolicyAccount.MAINLAND_CHINA -> {
                PolicyFileUtil.readRawFile(context, R.raw.ew_policy_cn_terms) ?: ""
            }
            type == PRIVACY_POLICY ->{
                (PolicyFileUtil.readRawFile(context, R.raw.ew_policy_gp_policy) ?: "")
                    .replace("[ixtafen]", account.accountName)
            }
            else ->{
                (PolicyFileUtil.readRawFile(context, R.raw.ew_policy_gp_terms) ?: "")
                    .replace("[ixtafen]", account.accountName)
            }
        }.replace("[ewForeColor]", PolicyColorUtil.transferColor(textColor))
            .replace("[ewBgColor]", PolicyColorUtil.transferColor(bgColor))
    }

    /**
     * IntDef is only a lint check, so setContentType still accepts any Int at runtime.
     */
    @IntDef(PRIVACY_POLICY, TERMS_OF_SERVICE)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ContentType

    companion object{
        const val PRIVACY_POLICY = 1
        const val TERMS_OF_SERVICE = 2
    }
}
