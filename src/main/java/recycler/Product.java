package recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.drawer.AppHelper;
import quavedor.net.app.R;

/**
 * Rows of a product's questions and answers (Act_QuestionAnswer): the question, who asked it and
 * when, and the answer or a note that none came yet.
 */
public class Product extends RecyclerView.Adapter<Product.Holder> {
    /** The product whose questions these are. */
    public String productId;
    private final Context context;
    private final List<QuestionAnswerItem> items;

    public Product(Context context, List<QuestionAnswerItem> items) {
        this.context = context;
        this.items = items;
    }

    /** Adds the rows of a further page at the end. */
    public void addItems(List<QuestionAnswerItem> more) {
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView question, name, answer;

        Holder(View view) {
            super(view);
            question = view.findViewById(R.id.tv_qa_question);
            name = view.findViewById(R.id.tv_qa_name);
            answer = view.findViewById(R.id.tv_qa_answer);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.qa_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        QuestionAnswerItem item = items.get(position);
        holder.question.setTypeface(AppHelper.getBoldTypeface(context));
        holder.question.setText(item.question);
        holder.name.setText(item.name + "  " + item.date);
        holder.answer.setTypeface(AppHelper.getTypeface(context));
        holder.answer.setText(item.answer.length() > 0 ? item.answer : context.getString(R.string.qa_no_answer));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
