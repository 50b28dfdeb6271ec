/*
 * RecyclerView adapter that shows each student as a checkbox, with at most one checked at a time.
 * It works on the caller's own list: it clears every selection flag when constructed and rewrites
 * them on each tap. It then reports the tapped row to the registered listener and redraws all
 * rows.
 */
package com.drarobex.notes.paymentgateway.paymentModule;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;

import java.util.List;

public class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.ViewHolder>{
    private List<SelectUserModel> items;

    /**
     * Must be set before the first tap, because onClick calls it without a null check.
     */
    StudentItemClickListener listener;

    public StudentListAdapter(List<SelectUserModel> items) {
        this.items = items;



        for(int i=0;i<items.size();i++){
            this.items.get(i).setSelected(false);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        CheckBox checkBox;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.student_name);

        }
    }
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final  SelectUserModel selectUserModel = items.get(position);

        holder.checkBox.setText(selectUserModel.getName());

        // The position is stored on the view because holders are recycled; each bind overwrites it
        // with the row now shown.
        holder.checkBox.setTag(position);

        holder.checkBox.setChecked(selectUserModel.getSelected());

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = (int) view.getTag();

                Log.d("dateIssue", "onClick: "+ tag);

                // Example: with three rows and a tap on row 1, rows 0 and 2 become false, row 1
                // becomes true, and the listener receives row 1.
                for(int i= 0; i < items.size();i++){

                    if(i == tag) {
                        items.get(i).setSelected(true);

                        listener.onStudentSelected(items.get(i));
                    } else {
                        items.get(i).setSelected(false);
                    }
                }
                // Redraws every row so that boxes checked earlier are cleared on screen.
                notifyDataSetChanged();

            }
        });

    }

    @NonNull
    @Override
    public StudentListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_student_item, viewGroup,false));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface StudentItemClickListener {
        void onStudentSelected(SelectUserModel selectUserModel);
    }

    public void setListener(StudentItemClickListener listener) {
        this.listener = listener;
    }

}
