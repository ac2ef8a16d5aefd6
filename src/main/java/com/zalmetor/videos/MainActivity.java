package com.zalmetor.videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.zalmetor.utils.AppConfig;

import app.quotes.ui.CategoryFragment;
import app.quotes.ui.CategoryFragment2;
import app.quotes.ui.HomeFragment;
import app.quotes.ui.MyUploadsFragment;
import app.quotes.ui.QuotesListFragment;

/**
 * The main screen: a toolbar, the frame_layout the top-level screens are shown in, and the
 * navigation drawer that picks them. AppConfig.selectedIndex names the entry opened first.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Back from a screen HomeFragment opened restores the title of the drawer entry.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0 && navigationView.getCheckedItem() != null) {
                    getSupportActionBar().setTitle(navigationView.getCheckedItem().getTitle());
                }
            }
        });

        if (savedInstanceState == null) {
            MenuItem first = navigationView.getMenu().getItem(Integer.parseInt(AppConfig.selectedIndex));
            if (onNavigationItemSelected(first)) {
                navigationView.setCheckedItem(first);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment = null;
        Class<?> screen = null;
        // One line per drawer entry: a fragment shown here, or a screen of its own.
        switch (item.getItemId()) {
            case R.id.nav_home: fragment = new HomeFragment(); break;
            case R.id.nav_latest: fragment = new QuotesListFragment(); break;
            case R.id.nav_popular: fragment = new CategoryFragment(); break;
            case R.id.nav_top_liked: fragment = new CategoryFragment2(); break;
            case R.id.nav_my_uploads: fragment = new MyUploadsFragment(); break;
            case R.id.nav_upload: screen = UploadQuotes.class; break;
            case R.id.nav_about: screen = AcitivityAbout.class; break;
        }
        drawer.closeDrawer(GravityCompat.START);
        if (screen != null) {
            startActivity(new Intent(this, screen));
            return false;
        }
        if (fragment != null) {
            getSupportActionBar().setTitle(item.getTitle());
            FragmentManager manager = getSupportFragmentManager();
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            manager.beginTransaction().replace(R.id.frame_layout, fragment, item.getTitle().toString()).commit();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
