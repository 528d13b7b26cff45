/*
 * Launches CustomPromptActivity with the prompt text, subtext, button label and event name as
 * string extras. FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-activity Context.
 */
package app.prompt;

import android.content.Context;
import android.content.Intent;

import com.app.dashboardnew.custom_prompt.CustomPromptActivity;

public class CustomPromptLauncher {

    public static void showCustomPrompt(Context context, String text, String subtext, String buttonText, String event) {
        Intent intent = new Intent(context, CustomPromptActivity.class);
        intent.putExtra("custom_prompt_text", text);
        intent.putExtra("custom_prompt_subtext", subtext);
        intent.putExtra("custom_prompt_button", buttonText);
        intent.putExtra("custom_event", event);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
