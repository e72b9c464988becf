/*
 * Shows blog posts in blog_row rows and opens the tapped post in Blog_Details. The list passed to
 * the constructor is kept and grown in place by addItems, so the caller's list and the adapter's
 * rows are the same object. Each Holder reads that list when it is tapped, which is why Holder is
 * an inner class with access to posts and context.
 */
package recycler;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.drawer.AppHelper;

import com.bumptech.glide.Glide;

import java.util.List;

import quavedor.net.app.Blog_Details;
import quavedor.net.app.R;

/**
 * A blog category's posts, each with its image, title and date; a post opens Blog_Details ("id",
 * "onvan", "img").
 */
public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.Holder> {
    /**
     * Used both to inflate rows and to start Blog_Details.
     */
    private final Context context;
    private final List<BlogPost> posts;

    public BlogAdapter(Context context, List<BlogPost> posts) {
        this.context = context;
        this.posts = posts;
    }

    /** Appends the next page of posts. */
    public void addItems(List<BlogPost> more) {
        // New rows are announced from the old end: 10 posts plus 5 more notify positions 10 to 14
        // only.
        int start = posts.size();
        posts.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final ImageView image;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.onvan);
            // Typefaces are set once when a holder is made, not on each bind, since recycled
            // holders keep them.
            title.setTypeface(AppHelper.getBoldTypeface(context));
            date = view.findViewById(R.id.dates);
            date.setTypeface(AppHelper.getTypeface(context));
            image = view.findViewById(R.id.image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows rows that moved after
                    // binding.
                    BlogPost post = posts.get(getAdapterPosition());
                    context.startActivity(new Intent(context, Blog_Details.class).putExtra("id", post.id)
                            .putExtra("onvan", post.title).putExtra("img", post.image));
                }
            });
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.blog_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BlogPost post = posts.get(position);
        holder.title.setText(post.title);
        holder.date.setText(post.date);
        // The image field is a file name appended to the url string and "NewsPictures/".
        Glide.with(context).load(context.getString(R.string.url) + "NewsPictures/" + post.image).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }
}
