/*
 * Builds the info screen from the fragment_info layout and binds its views in onViewCreated. Two
 * of those views open web pages through openNewTabWindow. When the contrast preference is set, the
 * logos, text, background and button switch to their contrast resources.
 */
package pl.renbelio.olkusz.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import pl.renbelio.olkusz.BaseView.BaseFragment
import pl.renbelio.olkusz.R

class InfoPageFragment : BaseFragment() {

  override fun getLayout(): Int {
    return R.layout.fragment_info
  }

  private lateinit var renbelio: ImageView
  private lateinit var imageLogoInfo: ImageView
  private lateinit var version: TextView
  private lateinit var background: FrameLayout
  private lateinit var www: Button

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    renbelio = view.findViewById(R.id.image)
    imageLogoInfo = view.findViewById(R.id.imageLogoInfo)
    version = view.findViewById(R.id.transition_transform)
    background = view.findViewById(R.id.background)
    www = view.findViewById(R.id.more_tours)
    renbelio.setOnClickListener {
      openNewTabWindow("https://www.tourmaker.example", context!!)
    }

    www.setOnClickListener {
      openNewTabWindow("http://www.cityoffice.example/index.php?lang=pl", context!!)
    }

    // The contrast look is applied only here, so changing the preference affects only views
    // created afterwards. When the flag is false, the layout's own resources stay.
    if(preferences.getBoolean("contrast_version_app")) {
      renbelio.setImageResource(R.drawable.renbelio_contrast)
      version.setTextColor(resources.getColor(R.color.ContrastTxt))
      imageLogoInfo.setImageResource(R.drawable.logo_contrast)
      background.setBackgroundColor(resources.getColor(R.color.ContrastBackground))
      www.setBackgroundResource(R.drawable.contrast_button)
      www.setTextColor(resources.getColor(R.color.ContrastBackground))
    }

  }

  /**
   * The page opens in whatever app handles an ACTION_VIEW intent. Any Throwable is caught and
   * ignored, for example when no app can handle the intent, so the click then does nothing.
   */
  private fun openNewTabWindow(urls: String, context: Context) = try {
    val uri = Uri.parse(urls)
    val intent = Intent(Intent.ACTION_VIEW, uri)

    // Ask the browser to open the page in a new window
    val bundle = Bundle()
    bundle.putBoolean("new_window", true)
    intent.putExtras(bundle)
    context.startActivity(intent)
  } catch (e: Throwable) {
  }

  /**
   * Nothing is refreshed when this page becomes visible.
   */
  override fun onShown(position: Int) {
  }

}
