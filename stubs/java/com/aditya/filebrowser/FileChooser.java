// Stand-in for the FileBrowser library's FileChooser: lists external storage's folders and files and returns the tapped file's Uri.
package com.aditya.filebrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

public class FileChooser extends AppCompatActivity {
    private ListView lista;
    private File[] archivos;

    /**
     * Reads no extras from the starting intent, so a selection mode passed as the FileBrowser
     * library expects has no effect here; this stub returns just the one tapped file, as the
     * result's data Uri.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lista = new ListView(this);
        setContentView(lista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File archivo = archivos[position];
                if (archivo.isDirectory()) {
                    mostrar(archivo);
                } else {
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(archivo)));
                    finish();
                }
            }
        });
        mostrar(Environment.getExternalStorageDirectory());
    }

    private void mostrar(File carpeta) {
        setTitle(carpeta.getName());
        archivos = carpeta.listFiles();
        if (archivos == null) {
            archivos = new File[0];
        }
        Arrays.sort(archivos);
        String[] nombres = new String[archivos.length];
        for (int i = 0; i < archivos.length; i++) {
            nombres[i] = archivos[i].isDirectory() ? archivos[i].getName() + "/" : archivos[i].getName();
        }
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nombres));
    }
}
