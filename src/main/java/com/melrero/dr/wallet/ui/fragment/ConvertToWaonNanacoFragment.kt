/*
 * Lets the user convert points into the electronic money chosen by the host activity's "type"
 * extra, after typing a number split over four fields. onViewCreated fills the texts and image
 * from that enum value. The apply click validates the fields, then sends one consumePoint request.
 * On success the fragment shows a toast, clears ClearableRegistry, posts CategoryChangedEvent and
 * finishes the activity. On failure it shows the server's message or a generic error.
 */
package com.melrero.dr.wallet.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melrero.dr.wallet.R
import com.melrero.dr.wallet.api.DrWalletApi
import com.melrero.dr.wallet.api.model.PointItem
import com.melrero.dr.wallet.databinding.FragmentConvertToWaonNanacoBinding
import com.melrero.dr.wallet.db.model.UserSession
import com.melrero.dr.wallet.util.ClearableRegistry
import com.melrero.dr.wallet.util.ErrorHandler
import com.melrero.dr.wallet.util.viewBinding
import com.google.android.material.textfield.TextInputEditText
import de.greenrobot.event.EventBus
import events.CategoryChangedEvent
import retrofit.RetrofitError
import retrofit.client.Response
import com.melrero.dr.wallet.util.ToastHelper

class ConvertToWaonNanacoFragment : BaseFragment() {
    private val binding: FragmentConvertToWaonNanacoBinding by viewBinding(FragmentConvertToWaonNanacoBinding::bind)
    /**
     * Resolved on first access, which happens in onViewCreated, so a missing or unknown "type"
     * extra throws there, as soon as the view is set up.
     */
    private val conversionType: PointItem.ElectronicMoney by lazy { findTypeFromIntent() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_convert_to_waon_nanaco, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleText.text = getString(R.string.convert_to_waon_nanoco_title, conversionType.shortName)
        binding.descriptionText.text = getString(R.string.convert_to_waon_nanoco_description,
                conversionType.fullName, conversionType.shortName, conversionType.trademarkCompany)
        binding.descriptionImage.setImageDrawable(resources.getDrawable(conversionType.descriptionImage))
        binding.applyButton.text = getString(R.string.convert_to_waon_nanoco_submit, conversionType.point, conversionType.fullName)
        binding.applyButton.setOnClickListener { onApplyClicked(it) }
    }

    private fun onApplyClicked(view: View) {
        // The fields are listed in display order, so the order of the joined number in
        // applyConsumption matches what the user sees.
        val fields = listOf(binding.numberField1, binding.numberField2, binding.numberField3, binding.numberField4)
        // Each field must hold exactly four characters, so a full entry such as
        // 1234/5678/9012/3456 becomes the sixteen-character string "1234567890123456". Any empty
        // or short field shows the error text and sends no request.
        if (allFieldsFilled(fields)) {
            binding.errorText.text = ""
            applyConsumption()
        } else {
            binding.errorText.text = getString(R.string.convert_to_waon_nanoco_error)
        }
    }

    private fun applyConsumption() {
        // Disabled so it cannot be pressed again while the request is running; both callbacks
        // enable it again.
        binding.applyButton.isEnabled = false
        // The number is entered in four separate fields and sent as one string
        DrWalletApi.service.consumePoint(UserSession.getCurrent().authToken, conversionType.type,
                listOf(binding.numberField1.text, binding.numberField2.text, binding.numberField3.text,
                        binding.numberField4.text).joinToString(""),
                object : DrWalletApi.ProgressCallback<DrWalletApi.SimpleResponse>(context,
                        context?.getString(R.string.progressbar_message_processing), false) {
                    override fun onError(error: RetrofitError?) {
                        binding.applyButton.isEnabled = true
                        // A failed response body is used only when it parses as SimpleResponse
                        // with a non-blank message. Otherwise ErrorHandler receives the raw error,
                        // which may be null.
                        val message = (error?.body as? DrWalletApi.SimpleResponse)?.message
                        if (!message.isNullOrBlank()) {
                            ToastHelper.showToast(message)
                        } else {
                            ErrorHandler.showError(error)
                        }
                    }

                    override fun onSuccess(simpleResponse: DrWalletApi.SimpleResponse?, response: Response?) {
                        binding.applyButton.isEnabled = true
                        // A non-blank server message is shown in place of the local success
                        // string.
                        val message = simpleResponse?.message
                        if (!message.isNullOrBlank()) {
                            ToastHelper.showToast(message)
                        } else {
                            ToastHelper.showResourceToast(R.string.convert_to_waon_nanoco_success)
                        }
                        // The registry is cleared before the event is posted, and the activity is
                        // finished last.
                        ClearableRegistry.clearAll()
                        EventBus.getDefault().post(CategoryChangedEvent())
                        activity?.finish()
                    }
                })
    }

    private fun findTypeFromIntent(): PointItem.ElectronicMoney {
        val type = activity?.intent?.getStringExtra("type")
        // Matches the extra against each enum value's type. A null or unmatched extra throws
        // IllegalArgumentException with no message.
        return PointItem.ElectronicMoney.values().find { it.type == type } ?: throw IllegalArgumentException()
    }

    private fun allFieldsFilled(fields: List<TextInputEditText>): Boolean {
        return fields.all {
            isFourDigits(it)
        }
    }

    /**
     * Checks only the length: null text, or any length other than four, gives false. The
     * characters themselves are not checked.
     */
    private fun isFourDigits(text: TextInputEditText): Boolean {
        return text.text?.length == 4
    }
}
