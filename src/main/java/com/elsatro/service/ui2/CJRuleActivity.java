/*
 * Shows the draw rules: it reads an HTML string under "text" from the "bundle" extra of the
 * launching intent and renders it with Html.fromHtml in a TextView.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;

public class CJRuleActivity extends ElsaTroBaseActivity {
    private TextView tv_content;
    private String contetnt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cjrule);
        setTitle("抽奖规则");
        contetnt=getIntent().getBundleExtra("bundle").getString("text");
        tv_content=(TextView)findViewById(R.id.tv_content);
        tv_content.setText(Html.fromHtml(contetnt));
    }
}
