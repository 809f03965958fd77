/*
 * Clears edit mode on every sticker of the given EditImageView whenever the view it is set on is
 * clicked.
 */
package com.valbelix.shine.module.sticker;

import android.view.View;

class EditImageClickListener implements View.OnClickListener {
    final EditImageView editImageView;

    EditImageClickListener(EditImageView editImageView) {
        this.editImageView = editImageView;
    }

    @Override
    public void onClick(final View view) {
        editImageView.deselectAll();
    }
}
