/*
 * Gates the tour behind an entry code. On creation it checks the stored unlock time and goes
 * straight to SlideUpActivity while that time is within DEFAULT_TRIP_TIME hours; otherwise it
 * shows the code block. A button press checks the typed code. An accepted code writes the current
 * time through SharedPreferencesUtil before opening SlideUpActivity, so later launches skip the
 * prompt for the next 24 hours.
 */
package pl.renbelio.olkusz.LandingView

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import org.joda.time.DateTime

import pl.renbelio.olkusz.BaseView.BaseActivity
import pl.renbelio.olkusz.BaseView.SharedPreferencesUtil
import pl.renbelio.olkusz.R

class CodeUnlockActivity : BaseActivity() {

    private lateinit var codeBlock: LinearLayout
    private lateinit var UnlockBlock: RelativeLayout
    private lateinit var codeEdit: EditText
    private lateinit var codeBtn: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_unlock)

       // The views are only looked up when the tour is locked, so the lateinit fields stay unset
       // on the other branch.
       if(isTourUnlocked()){
           val intent = Intent(applicationContext, SlideUpActivity::class.java)
           startActivity(intent)
       }else{
           initUnlock()
       }
    }

    private fun initUnlock() {
        codeBlock = findViewById(R.id.codeBlock)
        codeEdit = findViewById(R.id.codeEdit)
        codeBtn = findViewById(R.id.codeBtn)
        UnlockBlock = findViewById(R.id.codeUnlockBlock)

      
        UnlockBlock.visibility = View.VISIBLE
        

        // Blank or whitespace-only input shows a toast instead of being checked, and the keyboard
        // is hidden in either case.
        codeBtn.setOnClickListener {
            val str = codeEdit.text.toString()
            if(!str.isBlank()){
                checkCode(str)
            }else{
                Toast.makeText(this,"Wpisz Kod",Toast.LENGTH_SHORT).show()
            }

            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(codeEdit.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }


    companion object{

        /**
         * Expected trip time in hours
         */
        private const val DEFAULT_TRIP_TIME = 24
    }

    /**
     * The input must match one of three fixed strings exactly, with no trimming. A mismatch only
     * empties the field and shows no message.
     */
    private fun checkCode(code: String) {
      if(code == "4321" || code == "987" || code == "30399"){
          saveTime()
          val intent = Intent(applicationContext, SlideUpActivity::class.java)
          startActivity(intent)
      }else{
          codeEdit.text.clear()
      }


    }

    private fun isTourUnlocked() : Boolean{
        val prefs = SharedPreferencesUtil.defaultPrefs(this)
        val notAfterTime = SharedPreferencesUtil.readTourTime(prefs)
        // The tour counts as unlocked while the stored time is later than now minus 24 hours: a
        // code accepted at 10:00 keeps the tour open until 10:00 the next day.
        val now = DateTime.now().minusHours(DEFAULT_TRIP_TIME)
        return notAfterTime.isAfter(now)
    }

    private fun saveTime(){
        val prefs = SharedPreferencesUtil.defaultPrefs(this)
        val now = System.currentTimeMillis()
        SharedPreferencesUtil.writeTourTime(prefs, now)
    }
}
