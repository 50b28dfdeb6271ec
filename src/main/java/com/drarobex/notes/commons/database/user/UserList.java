package com.drarobex.notes.commons.database.user;

import android.content.Context;
import android.util.Log;

import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.User;

import java.util.ArrayList;

public class UserList extends ArrayList<UserObject>
{
    private final Context context;
    private UserRepository userRepository;
    private ArrayList<String> userIds;

    public UserList(Context context, ArrayList<String> userIds)
    {
        super();

        // The caller's list is kept by reference, not copied, so clearUsers also empties it for
        // the caller.
        this.userIds = userIds;
        this.context = context;

        userRepository = new UserRepository(this.context);

        for (int i = 0; i < userIds.size(); ++i)
        {
            String userId = userIds.get(i);

            //If user is null or empty, we are not retrieving it. It might be a message from the server.
            if(userId == null || userId.isEmpty())
            {
                continue;
            }

            User queueUser = userRepository.getUserById(userId);

            // Skipped and missing ids add no entry, so this list can be shorter than userIds.
            if (queueUser == null)
            {
                // User not present in database. Let's fetch it from server.
                UserObject.postServerFetchEvent(userId);
            } else
            {
                add(new UserObject(queueUser, userId));
            }
        }
    }

    //Users are matched by their id, not by their position in the id list.

    public UserObject findUser(String userId)
    {
        UserObject user = null;
        //If user is null or empty, we are not retrieving it. It might be a message from the server.
        if(userId != null && !userId.isEmpty())
        {

            //First try to find the user in the list before querying the repository.
            int pos = -1;
            for (int i = 0; i < this.size(); ++i)
            {
                if (userId.equals(this.get(i).getId()))
                {
                    pos = i;
                    break;
                }
            }

            if (pos != -1)
            {
                Log.i("UserList", "user id: " + this.get(pos).getId() + " user: " + this.get(pos).getFullName());
                user = this.get(pos);
            }
            else
            {
                // On a miss, the repository is asked directly. The UserObject built from it is
                // returned but not added to this list. An id with no record gives null.
                User queueUser = userRepository.getUserById(userId);

                if (queueUser != null)
                {
                    user = new UserObject(queueUser, userId);
                }
            }
        }
        else
        {
            Log.e("UserList", "invalid user id");
        }

        return user;
    }

    public void clearUsers()
    {
        if(userRepository !=null)
        {
            userRepository.clearDatabase();
        }
        userIds.clear();
        this.clear();
    }
}
