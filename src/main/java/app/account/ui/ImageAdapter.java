/*
 * Lists receipt image files as thumbnails, each with its account name. The user can open a full
 * preview, reassign the file's account, or remove the file from the list. All changes go straight
 * into the images list, which getImages hands back as is.
 */
package app.account.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AccountDialogs;
import app.receipt.ReceiptFile;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.ui.activity.ImagePreviewActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.Collections;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    public Context context;

    public LayoutInflater inflater;

    public List<ReceiptFile> images = Collections.emptyList();

    /**
     * One Glide request manager, bound to the context, is created in the constructor and reused
     * for every row.
     */
    public final RequestManager glideRequests;

    public List<ReceiptFile> getImages() {
        return images;
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public View deleteButton;

        public TextView nameView;

        public ImageHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image);
            deleteButton = itemView.findViewById(R.id.delete);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }

    public void setImages(List<ReceiptFile> images) {
        // Swaps the list without notifying RecyclerView, so the caller has to trigger a refresh.
        this.images = images;
    }

    public ImageAdapter(Context context) {
        this.context = context;

        inflater = LayoutInflater.from(context);
        glideRequests = Glide.with(context);

        setHasStableIds(true);
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(inflater.inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        final ReceiptFile file = images.get(position);

        // Loads from the URI string into the row's image view; binding the view again replaces its
        // earlier Glide request.
        glideRequests.load(file.uri.toString())
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImagePreviewActivity.class);
                intent.putExtra("url", file.uri.toString());
                context.startActivity(intent);
            }
        });

        holder.nameView.setText(file.account().getName());
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDialogs.showAccountDialog(context, new AccountDialogs.OnAccountSetListener() {
                    @Override
                    public void onAccountSet(Account account) {
                        // Stores the chosen account's guid on the file itself, then rebinds the
                        // row so the name shows the new account.
                        file.accountId = account.getGuId();

                        // The index is looked up when the callback runs, because deletions can
                        // shift this file's position after it was bound.
                        notifyItemChanged(images.indexOf(file));
                    }
                }, false, false);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the file up again instead of using the bound position. Removing row 0 of
                // [a, b, c] leaves b at index 0 without rebinding it, so b's captured position 1
                // would point at c.
                int i = images.indexOf(file);
                images.remove(i);

                notifyItemRemoved(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each file's hashCode, as stable ids require.
        return images.get(position).hashCode();
    }
}
